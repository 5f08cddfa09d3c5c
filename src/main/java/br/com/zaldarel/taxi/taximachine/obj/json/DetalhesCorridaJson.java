/*
 * Holds the server's view of the driver's active ride: its id, status, and whether and why the
 * client cancelled it. SolicitacaoSetupObj.updateFromDetalhesCorrida copies these fields into the
 * stored ride.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * The driver's active ride as the server knows it.
 */
public class DetalhesCorridaJson implements Serializable {
	public static final String TIPO_OPERACAO_ENTREGA = "E";

	private String solicitacao_id;
	private String status;
	private boolean cancelada_pelo_cliente;
	private String motivo_cancelamento;

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public String getStatus() {
		return status;
	}

	public boolean isCancelada_pelo_cliente() {
		return cancelada_pelo_cliente;
	}

	public String getMotivo_cancelamento() {
		return motivo_cancelamento;
	}
}
