package br.com.zaldarel.taxi.taximachine.taxista;

import br.com.zaldarel.taxi.taximachine.R;

/**
 * Shown once when the driver's authorization is required.
 */
public class AutorizacaoActivity extends TelaTextoActivity {

    @Override
    protected int getTitulo() {
        return R.string.autorizacao;
    }

    @Override
    protected String getConteudo() {
        return getString(R.string.autorizacao_pendente);
    }
}
