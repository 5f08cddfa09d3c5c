/*
 * Shows the driver's stored credit balance as money, using the stored currency sigla, under the
 * meus_creditos title; both values are read from storage each time the screen is created.
 */
package br.com.zaldarel.taxi.taximachine.taxista;

import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * The driver's credit balance, as the main screen last loaded it.
 */
public class MeusCreditosActivity extends TelaTextoActivity {

    @Override
    protected int getTitulo() {
        return R.string.meus_creditos;
    }

    @Override
    protected String getConteudo() {
        return Util.formatarMoeda(TaxiSetupObj.carregar(this).getSaldoCreditos(), ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda());
    }
}
