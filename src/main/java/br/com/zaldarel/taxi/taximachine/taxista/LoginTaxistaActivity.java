package br.com.zaldarel.taxi.taximachine.taxista;

import br.com.zaldarel.taxi.taximachine.R;

/**
 * Where a driver who is not logged in, or who left, lands.
 */
public class LoginTaxistaActivity extends TelaTextoActivity {

    @Override
    protected int getTitulo() {
        return R.string.app_name;
    }

    @Override
    protected String getConteudo() {
        return getString(R.string.login_necessario);
    }
}
