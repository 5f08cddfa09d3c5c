/*
 * Loads the driver's configuration from the "configuracao" request and saves it locally, either on
 * demand or only when no currency sigla is stored yet.
 */
package br.com.zaldarel.taxi.taximachine.util;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.json.ConfiguracaoTaxistaObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

public class ConfiguracaoTaxistaUtil {

    /**
     * Fetches and stores the configuration when none is stored yet.
     */
    public static void getConfiguracoesBandeira(Context context) {
        // Only null counts as missing, so a stored empty sigla stops the fetch.
        if (ConfiguracaoTaxistaSetupObj.carregar(context).getSiglaMoeda() == null) {
            forceUpdate(context, null);
        }
    }

    /**
     * Fetches the configuration and stores it; the callback, if any, gets the reply.
     */
    public static void forceUpdate(Context context, ICallback callback) {
        BaseService service = new BaseService(context, "configuracao", ConfiguracaoTaxistaObj.class, (erro, response) -> {
            // Saves only a successful reply; the callback still runs for failures, and runs after
            // the save so it sees the stored values.
            if (response != null && ((ConfiguracaoTaxistaObj) response).isSuccess()) {
                ((ConfiguracaoTaxistaObj) response).getResponse().salvar(context);
            }
            if (callback != null) {
                callback.callback(erro, response);
            }
        });
        // No progress or error dialog, so the fetch runs without showing anything.
        service.setShowProgress(false);
        service.setShowErrorMessage(false);
        ConfiguracaoTaxistaObj obj = new ConfiguracaoTaxistaObj();
        obj.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
        service.enviar(obj);
    }
}
