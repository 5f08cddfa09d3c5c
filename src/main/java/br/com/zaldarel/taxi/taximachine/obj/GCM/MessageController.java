/*
 * Routes push payloads and polling results inside the driver app, either to the registered screens
 * or, when no suitable screen is registered, to system notifications and activity launches. A
 * single instance holds the driver setup and the ride-request setup, both loaded on the first
 * getInstance call, plus the application context. Screens register through addClientReceiver. The
 * isExist* helpers check which marker interfaces the registered receivers implement, and that
 * answer picks between handing the object to the receivers through callClient and a fallback. The
 * class also starts the polling foreground service and binds to it, which fills pollingService.
 * iniciarServicos holds a static partial wake lock until pararServicos releases it.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.zaldarel.taxi.taximachine.BaseFragmentActivity;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.Conversa;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.zaldarel.taxi.taximachine.obj.json.MensagemJson;
import br.com.zaldarel.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.zaldarel.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.servico.LogCorridaService;
import br.com.zaldarel.taxi.taximachine.servico.NotificarRecebimentoPushService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;
import br.com.zaldarel.taxi.taximachine.servico.mensageria.ListaMensagensService;
import br.com.zaldarel.taxi.taximachine.taxista.CorridasActivity;
import br.com.zaldarel.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.zaldarel.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.zaldarel.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.zaldarel.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.zaldarel.taxi.taximachine.util.CrashUtil;
import br.com.zaldarel.taxi.taximachine.util.ManagerUtil;
import br.com.zaldarel.taxi.taximachine.util.Util;
import br.com.zaldarel.taxi.taximachine.util.location.TrajetoManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Process-wide singleton: the constructor is private and the only way to get an instance is
 * getInstance.
 */
public class MessageController {
	private static MessageController instance;
	/**
	 * Loaded once, in the first getInstance call. notificarCliente reads isLivre from it and
	 * getShowChatNotification reads the driver id from it.
	 */
	private TaxiSetupObj taxistaObj;
	/**
	 * Read by getPushNotificationText to find the current ride status, and updated by
	 * atualizarPersistenciaSolicitacao before each receiver fan-out.
	 */
	private SolicitacaoSetupObj solObj;
	/**
	 * Always the application context, so the static singleton does not keep an activity alive.
	 */
	private Context context;
	private static final String POWER_WAKELOCK_NAME = "br.com.zaldarel.wakeLock";
	/**
	 * Static and volatile, so every caller sees the same lock. It is created once in
	 * acquireWakeLock and never set back to null.
	 */
	private static volatile PowerManager.WakeLock powerLockStatic; 
	private Intent intentFinalizacaoCorridasService;
	/**
	 * Created lazily in startPollingServices and reused for startForegroundService, bindService
	 * and stopService.
	 */
	private Intent intentPollingService;
	/**
	 * Notification id for credit operations. The other fixed ids are 2 for chat, 4 for pending
	 * rides and 18 for alerts.
	 */
	private final int NOTIFICACAO_OPERACAO_CREDITO = 10;

	/**
	 * Registration order matters. notificationMessageAlertArrived uses the last entry as a
	 * Context, and notificationOperacaoCredito serves the first unpaused activity it finds.
	 */
	private ArrayList<IMessageReceiver> clientReceiver = new ArrayList<IMessageReceiver>();
	/**
	 * Synchronized so two threads cannot create two instances. The context argument only matters
	 * on the first call; later calls ignore it.
	 */
	public static synchronized MessageController getInstance(Context context) {
		if (instance == null) {
			instance = new MessageController();
			instance.taxistaObj = TaxiSetupObj.carregar(context);
			instance.solObj = SolicitacaoSetupObj.carregar(context);
			// The setups are loaded with the caller's context, but only the application context is
			// kept for later use.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}
	
	
	private MessageController() {
		

	}
	
	
	/**
	 * Duplicates are skipped through contains, which compares with equals, so registering the same
	 * screen twice still delivers each callback once.
	 */
	public void addClientReceiver(IMessageReceiver client) {
		if (clientReceiver == null) {
			clientReceiver = new ArrayList<IMessageReceiver>();
		}
		if (!clientReceiver.contains(client)) {
			clientReceiver.add(client);
		}
	}
	
	/**
	 * Removing a receiver that was never added changes nothing.
	 */
	public void removeClientReceiver(IMessageReceiver client) {
		if (clientReceiver == null) {
			return;
		}
		clientReceiver.remove(client);
	}
	
	/**
	 * Returns true at the first IStatusChangeReceiver. When one exists, status changes go to it,
	 * and notificarCliente and notificationFromGCMArrived skip their launches and notifications.
	 */
	private boolean isExistStatusChangeReceiver() {
		if (clientReceiver != null) {
			Iterator<IMessageReceiver> iterator = clientReceiver.iterator();
			while (iterator.hasNext()) {
				IMessageReceiver client = iterator.next();
				try {
					if (client instanceof IStatusChangeReceiver )  {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	/**
	 * notificarCliente only launches MainTaxistaActivity with available rides when this returns
	 * false.
	 */
	private boolean isExistSolicitacaoReceiver() {
		if (clientReceiver != null) {
			Iterator<IMessageReceiver> iterator = clientReceiver.iterator();
			while (iterator.hasNext()) {
				IMessageReceiver client = iterator.next();
				try {
					if (client instanceof ISolicitacaoReceiver )  {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	/**
	 * When true, a chat push goes only to IChatReceiver instances instead of popping up a screen
	 * or a notification.
	 */
	private boolean isExistChatReceiver() {
		if (clientReceiver != null) {
			Iterator<IMessageReceiver> iterator = clientReceiver.iterator();
			while (iterator.hasNext()) {
				IMessageReceiver client = iterator.next();
				try {
					if (client instanceof IChatReceiver )  {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Gates forwarding of support-point pushes and TaxiPosicaoObj polling results. Without such a
	 * receiver, position results are dropped entirely.
	 */
	private boolean isExistPontoApoioReceiver() {
		if (clientReceiver != null) {
			Iterator<IMessageReceiver> iterator = clientReceiver.iterator();
			while (iterator.hasNext()) {
				IMessageReceiver client = iterator.next();
				try {
					if (client instanceof IPontoApoioReceiver )  {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	public boolean isExistAnyReceiver() {
		return clientReceiver != null && clientReceiver.size() > 0;
	}
	
	/**
	 * A new token is sent to every registered receiver, whatever its type.
	 */
	public void newFcmTokenArrived(Object response) {
		callClient(response);
	}
	
	/**
	 * For a logged-in driver the order of choice is: an open chat receiver, then the popup
	 * preference (opens MensagensActivity), then a notification. A logged-out driver always gets a
	 * non-clickable notification.
	 */
	public void notificationMessageFromGCMArrived(Context context, PushPayloadObj payload, boolean taxistaLogado) {
		PreferencesObj pref = PreferencesObj.getInstance(context);
		if (taxistaLogado) {
			if (isExistChatReceiver()) {
				callClient(payload, true);
			} else if (pref.isPopupMessages()) {
				bringMessageActivityToFront(payload);
			} else {
				if (!Util.ehVazio(payload.getMessage())) {
					showChatNotification(payload);
				} else {
					// A push without text is only followed up when both the message sequence and
					// the conversation id are present; otherwise nothing is shown.
					if(!Util.ehVazio(payload.getMensagemWAJson().sq) && !Util.ehVazio(payload.getConversaId())) {
						getShowChatNotification(payload);
					}
				}
			}
		} else {
			showChatNotification(payload);
		}
	}
	
	/**
	 * Fetches the conversation from the server and shows its last message as a clickable chat
	 * notification. The callback ignores null results, failures and empty lists.
	 */
	private void getShowChatNotification(PushPayloadObj payload) {
		
		ListaMensagensService listaMensagensService = new ListaMensagensService(context, new ICallback() {
			@Override
			public void callback(String message, Serializable obj) {
				if(obj!=null) {
					ListaMensagensObj retorno = (ListaMensagensObj)obj;
					if (retorno.isSuccess()) {
						if(retorno.getResponse().length > 0) {
							
							// Takes the last element of the response. Setting eu to false marks it
							// as someone else's message for the chat screen.
							MensagemJson mensagem = retorno.getResponse()[retorno.getResponse().length - 1];
							mensagem.eu = false;
							PushPayloadObj notificacao = new PushPayloadObj(); 
							notificacao.setConversaId(payload.getConversaId());
							notificacao.setMensagemWAJson(mensagem);
							// Copying tx into message makes showChatNotification format the text
							// as "author: text" instead of the generic string.
							notificacao.setMessage(mensagem.tx);
							showChatNotification(notificacao, true);
								
						}
					}
				}
			}
		});
		
		ListaMensagensObj requisicao = new ListaMensagensObj();
		requisicao.setConversa_id(payload.getConversaId());
		requisicao.setTaxista_id(taxistaObj.getTaxistaID());
		// Asks from one below the pushed sequence, so sq "42" sends ultima "41". sq must parse as
		// an int; otherwise Integer.valueOf throws NumberFormatException before any request is
		// sent.
		requisicao.setUltima(String.valueOf(Integer.valueOf(payload.getMensagemWAJson().sq)-1));
		// No progress dialog, because this runs from a push with no screen in front.
		listaMensagensService.setShowProgress(false);
		listaMensagensService.enviar(requisicao);
	}


	public void notificationFromGCMArrived(Context context, PushPayloadObj payload) {
		
		// A support-point push never reaches the status logic below. It only updates the persisted
		// last position and optionally notifies receivers.
		if (PushObjFactory.isPontoApoioPush(payload)) {
			UltimaPosicaoSetupObj ultimaPosicao = UltimaPosicaoSetupObj.carregar(context);
			
			if(payload.isPASaida()) {
				// SE FOI SAIDA DO PONTO DE APOIO
				ultimaPosicao.setPontoApoio("");
				ultimaPosicao.setPosicaoFilaPA("");
				ultimaPosicao.setTextoPunicao("");
			} else {
				// SE FOI ENTRADA DO PONTO DE APOIO
				ultimaPosicao.setPontoApoio(payload.getPontoApoio());
				ultimaPosicao.setPosicaoFilaPA(payload.getPosicaoFila());
				// On entry, the point and queue come from the payload, and any earlier penalty
				// text is cleared.
				ultimaPosicao.setTextoPunicao("");
			}
			
			
			// Saved before forwarding, so a receiver that reloads UltimaPosicaoSetupObj sees the
			// new values.
			ultimaPosicao.salvarMensageriaPALogs(context);
			if (isExistPontoApoioReceiver()) {
				callClient(payload);
			}
			return;
		}
		// True when no status screen is registered, in which case a ride-status push must be shown
		// as a system notification.
		boolean pushVaiSerMandado = !isExistStatusChangeReceiver();
		String mensagemNotificacao = getPushNotificationText(payload);
		// Event type "1" is a ride-status event. A new request awaiting acceptance is never shown;
		// other statuses are shown under id 1 only when no status screen exists. Every other event
		// type is shown under id 2 whenever text is available.
		if ("1".equals(payload.getTipoEvento())) {
			String status = payload.getStatus();
			if (GCMConstants.GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE.equals(status)) {
				// É NOTIFICAÇÃO DE NOVA SOLICITACAO E NÃO DEVE SER MOSTRADA A MENSAGEM AO TAXISTA
				return;
			} else if (pushVaiSerMandado && mensagemNotificacao != null && !Util.ehVazio(mensagemNotificacao)) {
				// Passes payload.getMessage() directly; it equals mensagemNotificacao because that
				// text is either the payload message or null.
				showNotification(payload.getMessage(), 1);
				return;
			}
		} else if (mensagemNotificacao != null && !Util.ehVazio(mensagemNotificacao)){
			showNotification(mensagemNotificacao, 2);
		}
	}
	
	/**
	 * Returns null for a new-request push while the current ride is ACEITO or EM_ANDAMENTO, and
	 * the payload message in every other case. For example, payload AGUARDANDO_ACEITE with current
	 * ACEITO gives null. Any exception yields null, which suppresses the notification.
	 */
	private String getPushNotificationText(PushPayloadObj payload) {
		try {
			
			// Read before the payload is checked, so a failure here suppresses even pushes that
			// are not about rides.
			String statusAtual = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
			String statusPayload = payload.getStatus();
			if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusPayload)) {
				if (StatusSolicitacaoEnum.ACEITO.getData().equals(statusAtual) || 
					StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(statusAtual)) {
					// SE A CORRIDA JA ESTA EM ANDAMENTO NAO EXIBIR NOTIFICACAO PARA O TAXISTA
					return null;
				} else {
					// SE A CORRIDA NAO ESTA EM ANDAMENTO PODE EXIBIR A MENSAGEM
					return payload.getMessage();
				}
			} else {
				// SE NAO FOR CORRIDA APENAS EXIBE A MENSAGEM
				return payload.getMessage();
			}
			
		} catch(Exception e) {
		}
		return null;
	}
	
	/**
	 * Method traz tela de mensagens para frente caso mesa esteja minimizado
	 * @param payload
	 */
	private void bringMessageActivityToFront(PushPayloadObj payload) {
		Util.dlog("TRAZER TELA DE MENSAGENS PRA FRENTE");
		Intent i = new Intent(context, MensagensActivity.class);
		// Same extra keys as the clickable chat notification, so MensagensActivity opens the
		// conversation the same way from either path.
		i.putExtra("br.com.zaldarel.taximachine", new Conversa(payload));
		i.putExtra("br.com.zaldarel.taximachine.message_chat_push", Boolean.TRUE);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// NEW_TASK is required because the start comes from the application context, not from an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(i);
	}
	
	/**
	 * Method traz aplicativo pra frente caso mesa esteja minimizado
	 * @param payload
	 */
	private void bringMainTaxistaActivityToFront(PushPayloadObj payload) {
		Util.dlog("TRAZER APP PRA FRENTE");
		Intent i = new Intent(context, MainTaxistaActivity.class);
		i.putExtra("br.com.zaldarel.taximachine.MainTaxistaActivity", true);
		// Under the same extra key as the chat path, MainTaxistaActivity receives the message text
		// instead of Boolean.TRUE.
		i.putExtra("br.com.zaldarel.taximachine.message_chat_push", payload.getMessage());
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(i);
	}
	
	public void showChatNotification(PushPayloadObj payload) {
		showChatNotification(payload, false);
	}
	
	/**
	 * Always posts under id 2, so a new chat notification replaces the previous one.
	 */
	public void showChatNotification(PushPayloadObj payload, boolean clickable) {
		NotificationManager managerNotice = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String message;
		if (Util.ehVazio(payload.getMessage())) {
			message = context.getString(R.string.novaMensagemNotif);
		} else {
			// Needs getMensagemWAJson to be non-null whenever there is text. Author "X" and text
			// "ok" give "X: ok".
			message = payload.getMensagemWAJson().au + ": " + payload.getMessage();
		}
		
		CharSequence tickerText = message;
		String contentTitle = context.getResources().getString(
				R.string.app_name);
		CharSequence contentText = message;
		Long when = System.currentTimeMillis();
		
		PendingIntent contentIntent;
		// A clickable notification opens the conversation. FLAG_UPDATE_CURRENT with request code 0
		// makes a pending intent that already exists for MensagensActivity carry this
		// conversation's extras.
		if (clickable) {
			Intent p = new Intent(context, MensagensActivity.class);
			p.putExtra("br.com.zaldarel.taximachine", new Conversa(payload));
			p.putExtra("br.com.zaldarel.taximachine.message_chat_push", Boolean.TRUE);
			p.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contentIntent = PendingIntent.getActivity(context, 0, p, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// Without a click target, the notification holds an empty intent, so tapping it only
			// dismisses it through auto-cancel.
			contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		}
		
		
		// Icon choice: the executive check wins over the moto check, and the taxi icon is the
		// default. showPendentesNotification uses the same rule.
		int iconId = R.drawable.ic_taxi_white_24;
		if (Util.isTaxiExecutivo(context)) {
			iconId = R.drawable.ic_carro_white_24;
		} else if (Util.isMotoTaxi(context)) {
			iconId = R.drawable.ic_moto_machine_white_24;
		}
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Util.NOTIFICATION_CHANNEL_ID)
				.setContentTitle(contentTitle).setTicker(tickerText)
				.setContentText(contentText).setPriority(NotificationCompat.PRIORITY_HIGH)
				.setSmallIcon(iconId).setLargeIcon(largeIcon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setWhen(when)
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.som_chat))				
				.setAutoCancel(Boolean.TRUE).setContentIntent(contentIntent);
		Notification notificacao = builder.build();
		managerNotice.notify(2, notificacao);
		
	}
	
	/**
	 * Removes any earlier pending-rides notification (id 4) and posts a new one that opens
	 * CorridasActivity.
	 */
	public void showPendentesNotification() {
		NotificationManager managerNotice = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		managerNotice.cancel(4);
		
		int iconId = R.drawable.ic_taxi_white_24;
		Intent p = new Intent(context, CorridasActivity.class);
		// Selects the pending tab by the TipoCorridaEnum id.
		p.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, p, PendingIntent.FLAG_UPDATE_CURRENT);
		
		String contentTitle = context.getResources().getString(R.string.app_name);
		String notificationSummary = context.getString(R.string.notificacao_pendencia);
		if (Util.isTaxiExecutivo(context)) {
			iconId = R.drawable.ic_carro_white_24;
		} else if (Util.isMotoTaxi(context)) {
			iconId = R.drawable.ic_moto_machine_white_24;
		}
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Util.NOTIFICATION_CHANNEL_ID)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(iconId)
				.setContentTitle(contentTitle)
				.setTicker(notificationSummary)
				.setContentText(notificationSummary)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setLargeIcon(largeIcon)				
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationSummary))
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setAutoCancel(Boolean.TRUE).setContentIntent(contentIntent);

		Notification notificacao = builder.build();
		managerNotice.notify(4, notificacao);
		
	}
	
	/**
	 * Counterpart of showPendentesNotification, removing the same id 4.
	 */
	public void hidePendentesNotification() {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4);
	}
	
	 
	/**
	 * All generic notifications go through Util.showNotification, with the caller choosing the id
	 * (1 or 2 for status pushes, 10 for credit).
	 */
	public void showNotification(String pushMessage, int notificationId) {
		Util.showNotification(context, pushMessage, notificationId);
	}
	
	
	private void atualizarPersistenciaSolicitacao(Object obj) {
		// Every response that reaches the fan-out in notificarCliente is persisted here first.
		solObj.updateFromStatusCorrida(context, obj);
	}
	
	/**
	 * Method centraliza regras de notificação. Aqui será formatado e validado as notificações que virão de todas as origens.
	 * @param response
	 */
	private synchronized void notificarCliente(Object response) {
		// When the driver is free and no request screen exists, a non-empty list of available
		// rides is stored and MainTaxistaActivity is restarted in a cleared task. Receivers are
		// not called, and nothing is persisted on this path.
		if(response instanceof CorridasDisponiveisObj && (taxistaObj.isLivre() && !isExistSolicitacaoReceiver())) {
			try {
				CorridasDisponiveisObj obj = (CorridasDisponiveisObj) response;
				if (obj.getResponse() == null || obj.getResponse().getDisponiveis() == null
						|| obj.getResponse().getDisponiveis().length == 0) {
					// SOLICITACOES RECEBIDAS VIA POLLING ESTAO VAZIAS
					return;
				}
				
				Intent i = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
				// Stored before startActivity, so the relaunched activity can read the rides it is
				// opened for.
				CorridasDisponiveisService.setCorridasDisponiveis(obj);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// CLEAR_TASK together with NEW_TASK discards whatever activities were in the task
				// before.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.getApplicationContext().startActivity(i);
			} catch (Exception e) {
				CrashUtil.log(Log.getStackTraceString(e));
				CrashUtil.logException(e);
			}
			return;
		} else if (response instanceof TaxiPosicaoObj && !isExistPontoApoioReceiver()) {
			return;
		}
		// Taken before persistence, so it reflects the receivers registered when the response
		// arrived.
		boolean sendNotification = !isExistStatusChangeReceiver();
		atualizarPersistenciaSolicitacao(response);
		// Status "C" with no status screen brings MainTaxistaActivity up. This expects
		// getResponse() to be non-null for StatusCorridaTaxistaObj.
		if (response instanceof StatusCorridaTaxistaObj && sendNotification && ((StatusCorridaTaxistaObj)response).getResponse().getStatusSolicitacao_status().equals("C")) {
			Intent i = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(i);
		}
		// Every registered receiver gets the response, whatever its type.
		callClient(response);
	}
	
	private void callClient(Object response) {
		callClient(response, false);
	}
	
	/**
	 * With isMessageChat set, only IChatReceiver instances are called. An exception thrown by one
	 * receiver's callback is printed, and the loop goes on to the next receiver.
	 */
	private void callClient(Object response, boolean isMessageChat) {
		if (this.clientReceiver != null) {
			Iterator<IMessageReceiver> iterator = this.clientReceiver.iterator();
			while (iterator.hasNext()) {
				IMessageReceiver client = iterator.next();
				try {
					if (isMessageChat) {
						if (client instanceof IChatReceiver) {
							client.notificationCallback(response);
						}
					} else {
						client.notificationCallback(response);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Entry point for polling results; all their filtering happens in notificarCliente.
	 */
	public void notificationFromPollingArrived(Object response) {
		notificarCliente(response);
	}
	
	/**
	 * Set by onServiceConnected and cleared only by stopPollingServices.
	 */
	private PollingService pollingService;
	/**
	 * Method retorna o service de polling
	 * @return PollingService se o servico estiver ativo, senão NULO
	 */
	public ControlPollingService getPollingService() {
		// Null until onServiceConnected has run, and again once the services stop. Binding is
		// asynchronous, so this can still be null right after iniciarServicos.
		return (ControlPollingService) pollingService;
		
	}
	

	
	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (service instanceof ControlPollingService.ControlePollingBinder) {
				pollingService = ((ControlPollingService.ControlePollingBinder) service)
						.getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			
		}
	};

	/**
	 * Starts the service as foreground and then binds to it, using one shared intent so
	 * stopPollingServices can target the same component.
	 */
	private void startPollingServices() {
		if (intentPollingService == null) {	
			intentPollingService = new Intent(context, ControlPollingService.class);
		}
		// From Android 8 on, a service started this way must call startForeground soon after, or
		// the system stops it.
		ContextCompat.startForegroundService(context, intentPollingService);
		doBindPollingServices();
	}
	
	/**
	 * Unbind and stop are each wrapped separately, so a failure in one still lets the other run.
	 * pollingService is cleared in every case.
	 */
	private void stopPollingServices() {
		
		try {
			doUnbindPollingServices();
		} catch (Exception e) {}
		try {
			context.stopService(intentPollingService);
		} catch (Exception e) {}
		pollingService = null;
	}
	
	private void doBindPollingServices() {
		// BIND_AUTO_CREATE keeps the service alive for as long as the binding lasts.
		context.bindService(intentPollingService, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void doUnbindPollingServices() {
		try {
			context.unbindService(mConnection);		
		} catch (Exception e) {
		}
	}
	
	/**
	 * The wake lock is taken before the service starts, so the CPU stays awake from the start of
	 * polling.
	 */
	public void iniciarServicos() {
		acquireWakeLock();
		startPollingServices();

	}
	
	/**
	 * The lock is reference-counted, but acquire runs only when the lock is not held. Repeated
	 * iniciarServicos calls therefore keep the count at one. With no timeout, the lock stays held
	 * until releaseWakeLock.
	 */
	private void acquireWakeLock() {
		if (powerLockStatic == null) {
			powerLockStatic = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_WAKELOCK_NAME);
			powerLockStatic.setReferenceCounted(true);
		}
		if (!powerLockStatic.isHeld()) {
			powerLockStatic.acquire();
		}

		
	}
	
	/**
	 * Stops polling, removes every notification the app shows, then releases the wake lock.
	 */
	public void pararServicos() {
		stopPollingServices();
		ManagerUtil.cancelAllNotification(context);

		releaseWakeLock();
	}
	
	private void releaseWakeLock() {
		
		// A single release balances the single acquire made in acquireWakeLock.
		if (powerLockStatic != null && powerLockStatic.isHeld()) {
			powerLockStatic.release();
		}

	}
	

	
	/**
	 * Stops services and the wake lock, then opens the login screen in a fresh task.
	 */
	public void sairApp() {
		pararServicos();
				
		Intent intent = new Intent(context, LoginTaxistaActivity.class);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);

	}

	/**
	 * Uploads the GPX track and the ride log for the ride id in the payload. Empty data is
	 * replaced by fixed Portuguese placeholder texts, and the server response is ignored.
	 */
	public void notificationLogRequestArrived(Context context, PushPayloadObj payload) {
		
		final String solicitacao_id = payload.getSolicitacaoId();
		
		LogCorridaService service = new LogCorridaService(context, new ICallback() {
			@Override
			public void callback(String message, Serializable obj) {
				
			}
		});
		
		LogCorridaService.LogCorridaObj mensagem = new LogCorridaService.LogCorridaObj();
		// The push token is sent as the user id.
		mensagem.setUser_id(FcmConfigObj.carregar(context).getToken());
		mensagem.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
		mensagem.setSolicitacao_id(solicitacao_id);
		String gpx = TrajetoManager.getInstance(context).getCorridaGPX(solicitacao_id);
		mensagem.setTrajeto_gpx(Util.ehVazio(gpx) ? "Não foi possível obter o arquivo para o trajeto desejado" : gpx);
		String logCorrida = TrajetoManager.getInstance(context).getLogCorrida(solicitacao_id);
		mensagem.setLogCorrida(Util.ehVazio(logCorrida) ? "Não foi possível obter o log da corrida desejada" : logCorrida);
		service.enviar(mensagem);
		
	}

	public void notificationUpdateConfiguracao(Context context, PushPayloadObj payload) {
		try {
			// Throwable is caught so a failed configuration refresh is logged instead of breaking
			// push handling.
			ConfiguracaoTaxistaUtil.forceUpdate(context, null);
		} catch (Throwable t) {
			CrashUtil.log("PUSH - UPDATE CONFIGURACAO");
			CrashUtil.logException(t);
		}
	}

	/**
	 * Logged out: the text is stored under PUSH_MESSAGE_KEY and shown as notification 18. Logged
	 * in with receivers: a dialog is shown on the last receiver and a sound is played, without
	 * storing. Logged in without receivers: the text is stored, then shown as a popup or a
	 * notification.
	 */
	public void notificationMessageAlertArrived(Context context, PushPayloadObj payload) {
		
		PreferencesObj pref = PreferencesObj.getInstance(context);
		boolean isTaxistaIniciado = TaxiSetupObj.carregar(context.getApplicationContext()).getLogado();
		if (!isTaxistaIniciado) {
			SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS",
					Context.MODE_PRIVATE).edit();
			editor.putString("PUSH_MESSAGE_KEY", payload.getMessage());
			// commit writes synchronously, so the text is on disk before any activity is started.
			editor.commit();
			Util.showNotification(context, context.getString(R.string.aviso), payload.getMessage(), 18);
		} else {
			if (isExistAnyReceiver()) {
				// Requires the most recently registered receiver to be a Context, because it is
				// cast to one to host the dialog.
				Util.showMessageAviso((Context) clientReceiver.get(clientReceiver.size() -1), payload.getMessage());
				ManagerUtil.blimblom();
			} else {
				SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS",
						Context.MODE_PRIVATE).edit();
				editor.putString("PUSH_MESSAGE_KEY", payload.getMessage());
				editor.commit();
				if (pref.isPopupMessages()) {
					bringMainTaxistaActivityToFront(payload);
				} else {
					Util.showNotification(context, context.getString(R.string.aviso), payload.getMessage(), 18);
				}
			}
		}
	}


	/**
	 * Acknowledges receipt of a push to the server, sending the event type as the push id. A
	 * failure response is only logged.
	 */
	public void notificationFcmPing(PushPayloadObj payload) {

		NotificarRecebimentoPushService notificarService = new NotificarRecebimentoPushService(context, new ICallback() {
			@Override
			public void callback(String message, Serializable obj) {
				if (obj != null) {
					NotificarRecebimentoPushService.RetornarPingObj response = (NotificarRecebimentoPushService.RetornarPingObj) obj;
					if (!response.isSuccess()){
						CrashUtil.logException(new Exception("Registro de push retornou erro: " + (Util.ehVazio(message) ? "" : message)));
					}
				}
			}
		});

		// Forced retry asks the service to resend when the request fails.
		notificarService.setForceRetry(true);

		NotificarRecebimentoPushService.RetornarPingObj msg = new NotificarRecebimentoPushService.RetornarPingObj();
		msg.setPushId(payload.getTipoEvento());
		notificarService.enviar(msg);

	}

	/**
	 * Triggers an immediate request poll. When the service is not bound yet, an exception is
	 * logged instead.
	 */
	public void notificationCorridaDisponivel() {
			if (getPollingService() != null) {
				try {
					getPollingService().callServiceSolicitacaoNow();
				} catch (Exception e) {
					CrashUtil.logException(e);
				}
			} else {
				CrashUtil.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
			}
	}

	/**
	 * Requires a bound polling service; otherwise an exception is logged and nothing is shown.
	 * Event types "1" to "4" pick the texts, and any other type returns without effect.
	 */
	public void notificationOperacaoCredito(PushPayloadObj payload) {
		if (getPollingService() != null) {

			// NOTIFICACAO OPERACAO DE CREDITO
			// VALOR
			// TIPO DE EVENTO
			Float valor = payload.getValor();
			String tipoEvento = payload.getTipoEvento();

			String moeda = ConfiguracaoTaxistaSetupObj.carregar(context).getSiglaMoeda();
			boolean podeMostrarNotificacao = true;

			String titulo;
			String mensagemDialogo;
			// The "sacados" icon is the default; types "1" and "4" switch to "depositados".
			String iconeNotificacao = "sacados";

			// True only for refund types "3" and "4", which play the refund sound instead of the
			// credit sound. Type "4", for example, gives the refund title, the added-amount
			// message, the depositados icon and the refund sound.
			boolean isCredito;

			// RECARGA
			if ("1".equals(tipoEvento)) {

				isCredito = false;
				titulo = context.getString(R.string.mpay_push_recarga_titulo);
				mensagemDialogo = context.getString(R.string.mpay_push_recarga_mensagem,
						Util.formatarMoeda(valor, moeda));
				iconeNotificacao = "depositados";

			}

			// SAQUE
			else if ("2".equals(tipoEvento)) {

				isCredito = false;
				titulo = context.getString(R.string.mpay_push_saque_titulo);
				mensagemDialogo = context.getString(R.string.mpay_push_saque_mensagem,
						Util.formatarMoeda(valor, moeda));

			}

			// ESTORNO - RETIRADO
			else if ("3".equals(tipoEvento)) {

				isCredito = true;
				titulo = context.getString(R.string.mpay_push_estorno_titulo);
				mensagemDialogo = context.getString(R.string.mpay_push_estorno_mensagem_retirado,
						Util.formatarMoeda(valor, moeda));

			}

			// ESTORNO - ADICIONADO
			else if ("4".equals(tipoEvento)) {

				isCredito = true;
				titulo = context.getString(R.string.mpay_push_estorno_titulo);
				mensagemDialogo = context.getString(R.string.mpay_push_estorno_mensagem_adicionado,
						Util.formatarMoeda(valor, moeda));
				iconeNotificacao = "depositados";

			}

			// DEFAUT
			else {
				return;
			}

			// VERIFICA SE FOGE DE UMA DIALOG PADRAO DO APLICATIVO
			for (IMessageReceiver activity : clientReceiver) {

				try {

					// VERIFICA SE A ATIVIDADE NAO ESTA PAUSADA
					if (activity instanceof BaseFragmentActivity) {
						if (!((BaseFragmentActivity) activity).isPaused()) {

							// Handler() binds to the calling thread's Looper, so this branch must
							// run on a thread that has one.
							Handler handler = new Handler();

							// CRIA E EXIBE A DIALOG
							Util.showMessageAvisoNovo((Context) activity, titulo,
									"sacados".equals(iconeNotificacao) ? R.drawable.ic_creditos_sacados
											: R.drawable.ic_creditos_depositados,
									mensagemDialogo, null);

							// TOCA AUDIO
							if (isCredito) {
								ManagerUtil.playNotificacaoEstorno();
							} else {
								ManagerUtil.playNotificacaoCredito();
							}

							// ATUALIZA SOLICITAÇÕES E SALDOS
							handler.postDelayed(() -> {

								// CALL NOW SOLICITACAO
								getPollingService().callServicePosicaoNow();
								getPollingService().callServiceSolicitacaoNow();

								// REPASSA O PAYLOAD SE FOR O MAINTAXISTA OU A CORRIDASACITIVITY
								if (activity instanceof MainTaxistaActivity) {
									((MainTaxistaActivity) activity).notificationCallback(payload);
								} else if (activity instanceof CorridasActivity) {
									((CorridasActivity) activity).notificationCallback(payload);
								}

							}, 1000);

							// Returns after the first unpaused activity, so only one dialog
							// appears and no system notification is posted.
							return;
						}
					}

				} catch (Exception e) {
					// A failure on one activity moves the loop on to the next one.
					e.printStackTrace();
				}

			}

			// EXIBIR NOTIFICACAO - CASO NAO HAJA UMA ATIVIDADE ATIVA
			if (podeMostrarNotificacao) {

				// Reached only when no unpaused BaseFragmentActivity handled the event, so the
				// text goes to notification id 10.
				showNotification(mensagemDialogo, NOTIFICACAO_OPERACAO_CREDITO);

			}

		} else {
			CrashUtil.logException(new Exception("Erro ao obter pollingService para notificar corrida disponível."));
		}
	}

	
}
