/*
 * Sends the driver's ids, the taxi status and the coordinates. The reply's PosicaoJson carries the
 * drivers-online figure and the unread message's id, sequence and conversation. TaxiSetupObj keeps
 * that reply through setPosicao and reads it back in its getters.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

/**
 * The driver's position and status sent to the server, and its reply: drivers online and the
 * unread message.
 */
public class TaxiPosicaoObj extends DefaultObj {
	private String taxista_id;
	private String user_id;
	private String status;
	/**
	 * Boxed, so an unset coordinate stays null; Gson leaves null fields out of the JSON by default
	 * instead of sending 0.
	 */
	private Double lat;
	private Double lng;
	private PosicaoJson response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public PosicaoJson getResponse() {
		return response;
	}

	public static class PosicaoJson implements Serializable {
		private String taxistas_ativos;
		private String mensagem_nao_lida_id;
		private String ultimo_sequencial;
		private String conversa_nao_lida_id;

		public String getTaxistas_ativos() {
			return taxistas_ativos;
		}

		public String getMensagem_nao_lida_id() {
			return mensagem_nao_lida_id;
		}

		public String getUltimo_sequencial() {
			return ultimo_sequencial;
		}

		public String getConversa_nao_lida_id() {
			return conversa_nao_lida_id;
		}
	}
}
