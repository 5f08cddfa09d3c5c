package br.com.zaldarel.taxi.taximachine.obj.json;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

/**
 * Request for the driver's active ride; the reply has none when there is no ride.
 */
public class DetalhesCorridaTaxistaObj extends DefaultObj {
	private String taxista_id;
	private String user_id;
	private DetalhesCorridaJson response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public DetalhesCorridaJson getResponse() {
		return response;
	}
}
