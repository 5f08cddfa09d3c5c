/*
 * Asks for the status of one ride: the request names the driver, the user and the ride. The
 * reply's StatusCorridaJson gives the status text and whether and why the client cancelled.
 * SolicitacaoSetupObj.updateFromStatusCorrida copies these values into the stored ride.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

/**
 * Request for the status of the ride in progress, and its reply.
 */
public class StatusCorridaTaxistaObj extends DefaultObj {
	private String taxista_id;
	private String user_id;
	private String solicitacao_id;
	private StatusCorridaJson response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public StatusCorridaJson getResponse() {
		return response;
	}

	public static class StatusCorridaJson implements Serializable {
		private String statusSolicitacao_status;
		/**
		 * This is a primitive, so a reply without this field reads as not cancelled.
		 */
		private boolean cancelada_pelo_cliente;
		private String motivo_cancelamento;

		public String getStatusSolicitacao_status() {
			return statusSolicitacao_status;
		}

		public boolean isCancelada_pelo_cliente() {
			return cancelada_pelo_cliente;
		}

		public String getMotivo_cancelamento() {
			return motivo_cancelamento;
		}
	}
}
