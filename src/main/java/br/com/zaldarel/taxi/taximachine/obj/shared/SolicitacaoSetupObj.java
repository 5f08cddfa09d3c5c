/*
 * Tracks the accepted ride. registrarAceite sets its ids and the ACEITO status, the two update
 * methods copy the status and the client's cancellation from server replies, and apagar resets
 * everything. Each of these ends in salvar, which writes the state to the stored JSON and to the
 * shared instance.
 */
package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.zaldarel.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.zaldarel.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;

/**
 * The ride the driver accepted and what is known of its status.
 */
public class SolicitacaoSetupObj extends SetupObj {
	/**
	 * Static, so salvar's field copy skips it and Gson leaves it out by default. It is neither
	 * stored nor restored and lasts only as long as the process.
	 */
	private static String horaSolicitacao;
	private SolicitarTaxiObj solicitacao = new SolicitarTaxiObj();
	private boolean canceladaPeloCliente;
	private MotivoCancelamento motivoCancelamento = new MotivoCancelamento();
	private boolean corridaCoorporativa;

	public static SolicitacaoSetupObj carregar(Context context) {
		return carregar(context, SolicitacaoSetupObj.class);
	}

	public static void setHoraSolicitacao(String hora) {
		horaSolicitacao = hora;
	}

	public SolicitarTaxiObj getSolicitacao() {
		return solicitacao;
	}

	public boolean getCanceladaPeloCliente() {
		return canceladaPeloCliente;
	}

	public MotivoCancelamento getMotivoCancelamento() {
		return motivoCancelamento;
	}

	public void setCorridaCoorporativa(boolean corridaCoorporativa) {
		this.corridaCoorporativa = corridaCoorporativa;
	}

	/**
	 * Compares the status text with the data of ACEITO and of EM_ANDAMENTO. Any other status gives
	 * false.
	 */
	public boolean isCorridaEmAndamento() {
		String status = solicitacao.getStatusSolicitacao().getStatus();
		return StatusSolicitacaoEnum.ACEITO.getData().equals(status) || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status);
	}

	public void registrarAceite(Context context, String solicitacaoId, String eventoSolicitacaoId) {
		solicitacao.setId(solicitacaoId);
		solicitacao.setEvento_solicitacao_id(eventoSolicitacaoId);
		// Also clears any earlier cancellation flag and reason.
		atualizar(context, StatusSolicitacaoEnum.ACEITO.getData(), false, null);
	}

	/**
	 * Takes the status, the client's cancellation and its reason from a polled ride status; other
	 * replies change nothing.
	 */
	public void updateFromStatusCorrida(Context context, Object obj) {
		// A reply of another type, a null reply or one without a response is ignored, so a failed
		// poll leaves the stored ride unchanged.
		if (obj instanceof StatusCorridaTaxistaObj && ((StatusCorridaTaxistaObj) obj).getResponse() != null) {
			StatusCorridaTaxistaObj.StatusCorridaJson status = ((StatusCorridaTaxistaObj) obj).getResponse();
			atualizar(context, status.getStatusSolicitacao_status(), status.isCancelada_pelo_cliente(), status.getMotivo_cancelamento());
		}
	}

	/**
	 * Unlike the status poll, this also replaces the ride id with the server's. A null detalhes
	 * throws.
	 */
	public void updateFromDetalhesCorrida(Context context, DetalhesCorridaJson detalhes) {
		solicitacao.setId(detalhes.getSolicitacao_id());
		atualizar(context, detalhes.getStatus(), detalhes.isCancelada_pelo_cliente(), detalhes.getMotivo_cancelamento());
	}

	/**
	 * Sets the status, the cancellation flag and the reason together and then saves, so the three
	 * are always stored as one state.
	 */
	private void atualizar(Context context, String status, boolean canceladaPeloCliente, String motivo) {
		solicitacao.getStatusSolicitacao().setStatus(status);
		this.canceladaPeloCliente = canceladaPeloCliente;
		motivoCancelamento.motivo = motivo;
		salvar(context);
	}

	/**
	 * Swaps in new nested objects rather than clearing them. A SolicitarTaxiObj obtained earlier
	 * through getSolicitacao therefore keeps the old ride, so callers must fetch it again.
	 */
	public void apagar(Context context) {
		solicitacao = new SolicitarTaxiObj();
		canceladaPeloCliente = false;
		motivoCancelamento = new MotivoCancelamento();
		corridaCoorporativa = false;
		salvar(context);
	}

	public static class MotivoCancelamento implements java.io.Serializable {
		private String motivo;

		public String getMotivoCorreto() {
			return motivo;
		}
	}
}
