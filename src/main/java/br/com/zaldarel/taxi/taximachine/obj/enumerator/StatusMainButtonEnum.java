package br.com.zaldarel.taxi.taximachine.obj.enumerator;

import br.com.zaldarel.taxi.taximachine.R;

/**
 * What the main button offers: the rides list, or following the ride in progress.
 */
public enum StatusMainButtonEnum {
    CORRIDA(R.string.corridas, R.color.verde),
    ACOMPANHAR(R.string.acompanhar_corrida, R.color.amarelinho);

    private final int texto;
    private final int cor;

    StatusMainButtonEnum(int texto, int cor) {
        this.texto = texto;
        this.cor = cor;
    }

    public int getTexto() {
        return texto;
    }

    public int getCor() {
        return cor;
    }
}
