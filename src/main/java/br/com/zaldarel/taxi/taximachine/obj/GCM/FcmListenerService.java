/*
 * Turns each push's data into a PushPayloadObj on the receiving thread, then posts it to the main
 * thread. There, encaminhar picks the MessageController method by pushType. A new token is saved
 * to FcmConfigObj before MessageController is told of it.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;

/**
 * Receives the push messages and hands each one to MessageController on the main thread, by push
 * type.
 */
public class FcmListenerService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		final PushPayloadObj payload = PushObjFactory.criarPayload(remoteMessage.getData());
		// Parsing happens before the post, so MessageController is only called on the main looper.
		new Handler(Looper.getMainLooper()).post(() -> encaminhar(payload));
	}

	private void encaminhar(PushPayloadObj payload) {
		Context context = getApplicationContext();
		MessageController mc = MessageController.getInstance(context);
		// A pushType that matches no branch, or a missing one, falls through every test and the
		// push is ignored.
		String tipo = payload.getPushType();
		if (GCMConstants.PUSH_TYPE_CHAT.equals(tipo)) {
			// Chat pushes also pass whether the driver is logged in, read from stored setup when
			// the push arrives.
			mc.notificationMessageFromGCMArrived(context, payload, TaxiSetupObj.carregar(context).getLogado());
		} else if (GCMConstants.PUSH_TYPE_SOLICITACAO.equals(tipo) || GCMConstants.PUSH_TYPE_PONTO_APOIO.equals(tipo)) {
			mc.notificationFromGCMArrived(context, payload);
		} else if (GCMConstants.PUSH_TYPE_LOG_CORRIDA.equals(tipo)) {
			mc.notificationLogRequestArrived(context, payload);
		} else if (GCMConstants.PUSH_TYPE_CONFIGURACAO.equals(tipo)) {
			mc.notificationUpdateConfiguracao(context, payload);
		} else if (GCMConstants.PUSH_TYPE_MENSAGEM_ALERTA.equals(tipo)) {
			mc.notificationMessageAlertArrived(context, payload);
		} else if (GCMConstants.PUSH_TYPE_PING.equals(tipo)) {
			mc.notificationFcmPing(payload);
		} else if (GCMConstants.PUSH_TYPE_CORRIDA_DISPONIVEL.equals(tipo)) {
			mc.notificationCorridaDisponivel();
		} else if (GCMConstants.PUSH_TYPE_OPERACAO_CREDITO.equals(tipo)) {
			mc.notificationOperacaoCredito(payload);
		}
	}

	@Override
	public void onNewToken(String token) {
		FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
		fcmConfigObj.setToken(token);
		// Saved first, so code reacting to newFcmTokenArrived that reloads FcmConfigObj sees the
		// new token.
		fcmConfigObj.salvar(this);
		new Handler(Looper.getMainLooper()).post(() -> MessageController.getInstance(this).newFcmTokenArrived(token));
	}
}
