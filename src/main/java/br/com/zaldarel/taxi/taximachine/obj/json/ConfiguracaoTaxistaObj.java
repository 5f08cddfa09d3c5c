/*
 * Only taxista_id is sent; response holds the configuration as a ConfiguracaoTaxistaSetupObj and
 * stays null until a reply fills it.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;

/**
 * Request for the driver's configuration, and its reply.
 */
public class ConfiguracaoTaxistaObj extends DefaultObj {
	private String taxista_id;
	private ConfiguracaoTaxistaSetupObj response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public ConfiguracaoTaxistaSetupObj getResponse() {
		return response;
	}
}
