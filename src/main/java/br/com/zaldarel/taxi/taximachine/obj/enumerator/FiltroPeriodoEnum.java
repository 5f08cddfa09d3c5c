/*
 * Each period carries a one-letter code and a string resource. Neighbours come from declaration
 * order, so reordering the constants changes the navigation.
 */
package br.com.zaldarel.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.R;

/**
 * Statistics periods, in the order the main screen's arrows walk them.
 */
public enum FiltroPeriodoEnum {
    HOJE("H", R.string.periodo_hoje),
    ESTA_SEMANA("S", R.string.periodo_esta_semana),
    ESTE_MES("M", R.string.periodo_este_mes),
    ULTIMO_MES("U", R.string.periodo_ultimo_mes);

    private final String sigla;
    private final int nome;

    FiltroPeriodoEnum(String sigla, int nome) {
        this.sigla = sigla;
        this.nome = nome;
    }

    public String getSigla() {
        return sigla;
    }

    public String getNome(Context context) {
        return context.getString(nome);
    }

    public FiltroPeriodoEnum getAnterior() {
        // Example: ESTE_MES (ordinal 2) gives ESTA_SEMANA here and ULTIMO_MES from getProximo. The
        // ends return null rather than wrapping: HOJE has no previous and ULTIMO_MES has no next.
        return ordinal() > 0 ? values()[ordinal() - 1] : null;
    }

    public FiltroPeriodoEnum getProximo() {
        return ordinal() < values().length - 1 ? values()[ordinal() + 1] : null;
    }
}
