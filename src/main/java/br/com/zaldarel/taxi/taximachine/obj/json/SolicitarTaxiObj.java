/*
 * Holds the accepted ride that is stored inside SolicitacaoSetupObj. Because the nested status
 * holder is created up front, getStatusSolicitacao().getStatus() can be called before any status
 * has been set.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * The ride this driver took: its id, the event accepted and its status.
 */
public class SolicitarTaxiObj implements Serializable {
	private String id;
	private String evento_solicitacao_id;
	/**
	 * Created eagerly, so a new object never hands out a null status holder.
	 */
	private StatusSolicitacaoObj statusSolicitacao = new StatusSolicitacaoObj();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEvento_solicitacao_id(String evento_solicitacao_id) {
		this.evento_solicitacao_id = evento_solicitacao_id;
	}

	public StatusSolicitacaoObj getStatusSolicitacao() {
		return statusSolicitacao;
	}

	public static class StatusSolicitacaoObj implements Serializable {
		private String status;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
