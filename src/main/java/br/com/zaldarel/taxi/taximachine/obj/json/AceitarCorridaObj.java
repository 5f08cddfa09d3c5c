/*
 * Request body for accepting a ride. ServicesControllerActivity sends it and reads the reply only
 * through the inherited success flag.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

public class AceitarCorridaObj extends DefaultObj {
	private String id;
	private String user_id;
	private String taxista_id;
	private String versao;
	/**
	 * A primitive, so an unset value is sent as 0.
	 */
	private int estadoAceite;

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public void setEstadoAceite(int estadoAceite) {
		this.estadoAceite = estadoAceite;
	}
}
