/*
 * PollingService runs each poll every 15 seconds. A poll first asks about the ride: the status of
 * the ride in progress if there is one, otherwise, only while the taxi is free, the rides on offer
 * and the pending rides. It then sends the driver's position and status. The setup objects are
 * reloaded from storage on every call, so changes saved by screens take effect on the next poll.
 * Pending ride IDs are kept in memory between polls to tell new ones apart.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zaldarel.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.zaldarel.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.util.location.LocationGooglePlayRetriever;
import br.com.zaldarel.taxi.taximachine.util.location.TrajetoManager;

/**
 * Polls the server for the ride in progress or the rides on offer, and sends the driver's position.
 * Every reply goes to MessageController.
 */
public class ControlPollingService extends PollingService {
	/**
	 * Interval handed to PollingService: 15000 ms, that is 15 seconds between runs.
	 */
	private static final long INTERVALO_MS = 15000;
	/**
	 * Lets a bound client call callServiceSolicitacaoNow or callServicePosicaoNow directly,
	 * outside the schedule.
	 */
	private final IBinder binder = new ControlePollingBinder();
	/**
	 * IDs from the last successful pending-rides reply. They live only as long as this service
	 * instance, so after a restart the first non-empty reply counts as new.
	 */
	private final Set<String> pendentesConhecidas = new HashSet<>();

	public class ControlePollingBinder extends Binder {
		public ControlPollingService getService() {
			return ControlPollingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	protected long getIntervalo() {
		return INTERVALO_MS;
	}

	@Override
	protected void executarPolling() {
		// Both requests go out on each tick, the ride query first.
		callServiceSolicitacaoNow();
		callServicePosicaoNow();
	}

	/**
	 * With a ride in progress asks its status; with a free taxi asks the rides on offer and the
	 * pending ones.
	 */
	public void callServiceSolicitacaoNow() {
		SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
		TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
		String token = FcmConfigObj.carregar(this).getToken();
		// A ride in progress takes precedence: while it lasts, no offered or pending rides are
		// polled, whatever the taxi status.
		if (solObj.isCorridaEmAndamento()) {
			// Captured for the callback, so the log line names the ride that was asked about even
			// if the stored ride changes before the reply.
			final String solicitacaoId = solObj.getSolicitacao().getId();
			StatusCorridaTaxistaObj obj = new StatusCorridaTaxistaObj();
			obj.setTaxista_id(taxiObj.getTaxistaID());
			obj.setUser_id(token);
			obj.setSolicitacao_id(solicitacaoId);
			enviar(new BaseService(this, "status_corrida", StatusCorridaTaxistaObj.class, (erro, response) -> {
				// Replies without a response body are dropped without notifying any screen.
				if (response != null && ((StatusCorridaTaxistaObj) response).getResponse() != null) {
					TrajetoManager.getInstance(this).adicionarLog(solicitacaoId, "status " + ((StatusCorridaTaxistaObj) response).getResponse().getStatusSolicitacao_status());
					getMessageController().notificationFromPollingArrived(response);
				}
			}), obj);
		} else if (taxiObj.isLivre()) {
			// A busy taxi with no ride in progress asks nothing in this method; only the position
			// is sent.
			CorridasDisponiveisObj disponiveis = new CorridasDisponiveisObj();
			disponiveis.setTaxista_id(taxiObj.getTaxistaID());
			disponiveis.setUser_id(token);
			enviar(new CorridasDisponiveisService(this, (erro, response) -> {
				if (response != null) {
					getMessageController().notificationFromPollingArrived(response);
				}
			}), disponiveis);
			CorridasPendentesObj pendentes = new CorridasPendentesObj();
			pendentes.setTaxista_id(taxiObj.getTaxistaID());
			pendentes.setUser_id(token);
			enviar(new BaseService(this, "corridas_pendentes", CorridasPendentesObj.class, this::receberPendentes), pendentes);
		}
	}

	/**
	 * Delivers the pending rides once for each new one; the notification is shown when no screen
	 * is open to take them, and hidden when none is left.
	 */
	private void receberPendentes(String erro, Serializable response) {
		CorridasPendentesObj obj = (CorridasPendentesObj) response;
		if (obj == null || !obj.isSuccess()) {
			return;
		}
		Set<String> atuais = new HashSet<>();
		if (obj.getResponse() != null) {
			for (CorridasDisponiveisObj.CorridaJson corrida : obj.getResponse()) {
				atuais.add(corrida.getId());
			}
		}
		// Example: known {A, B} and reply {B} gives containsAll true, so nothing is new and the
		// set becomes {B}. A next reply of {B, C} has C unknown, so novas is true. A list that
		// only shrinks never counts as new.
		boolean novas = !pendentesConhecidas.containsAll(atuais);
		pendentesConhecidas.clear();
		pendentesConhecidas.addAll(atuais);
		MessageController mc = getMessageController();
		// An empty list always hides the notification, whether or not it was shown.
		if (atuais.isEmpty()) {
			mc.hidePendentesNotification();
		} else if (novas) {
			// The notification is shown only when no screen is registered, but the reply goes to
			// MessageController either way.
			if (!mc.isExistAnyReceiver()) {
				mc.showPendentesNotification();
			}
			mc.notificationFromPollingArrived(obj);
		}
	}

	/**
	 * Sends the current location and the taxi's status; the reply's drivers online and unread
	 * message are stored. The point joins the route while a ride is in progress.
	 */
	public void callServicePosicaoNow() {
		SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
		TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
		Location local = LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData();
		TaxiPosicaoObj obj = new TaxiPosicaoObj();
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setUser_id(FcmConfigObj.carregar(this).getToken());
		obj.setStatus(taxiObj.getStatus().getData());
		// Without a location fix, the position is sent with no lat/lng and no route point is
		// added.
		if (local != null) {
			obj.setLat(local.getLatitude());
			obj.setLng(local.getLongitude());
			if (solObj.isCorridaEmAndamento()) {
				TrajetoManager.getInstance(this).adicionarPonto(solObj.getSolicitacao().getId(), local);
			}
		}
		enviar(new BaseService(this, "posicao", TaxiPosicaoObj.class, (erro, response) -> {
			TaxiPosicaoObj posicao = (TaxiPosicaoObj) response;
			// Reloaded here instead of reusing the copy read before the request, so anything saved
			// while the request ran is kept when the reply is stored.
			if (posicao != null && posicao.isSuccess() && posicao.getResponse() != null) {
				TaxiSetupObj taxi = TaxiSetupObj.carregar(this);
				taxi.setPosicao(posicao.getResponse());
				taxi.salvar(this);
			}
			// Forwarded even when unsuccessful, so screens also see failed position replies.
			if (posicao != null) {
				getMessageController().notificationFromPollingArrived(posicao);
			}
		}), obj);
	}

	private void enviar(BaseService service, Object obj) {
		// Background calls, so no progress dialog or error message is shown.
		service.setShowProgress(false);
		service.setShowErrorMessage(false);
		service.enviar(obj);
	}

	private MessageController getMessageController() {
		return MessageController.getInstance(this);
	}
}
