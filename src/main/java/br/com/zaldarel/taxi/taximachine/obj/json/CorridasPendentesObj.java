package br.com.zaldarel.taxi.taximachine.obj.json;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

/**
 * Request for the rides scheduled for the driver and not yet started, and its reply.
 */
public class CorridasPendentesObj extends DefaultObj {
	private String taxista_id;
	private String user_id;
	private CorridasDisponiveisObj.CorridaJson[] response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public CorridasDisponiveisObj.CorridaJson[] getResponse() {
		return response;
	}
}
