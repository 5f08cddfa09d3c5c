/*
 * Posts to the "retornar_ping" action with a RetornarPingObj that carries the push id. The reply
 * is parsed into that same DefaultObj subclass, so BaseService can read its success flag.
 */
package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

/**
 * Acknowledges to the server that a ping push arrived.
 */
public class NotificarRecebimentoPushService extends BaseService {

	public NotificarRecebimentoPushService(Context context, ICallback callback) {
		super(context, "retornar_ping", RetornarPingObj.class, callback);
	}

	public static class RetornarPingObj extends DefaultObj {
		private String pushId;

		public void setPushId(String pushId) {
			this.pushId = pushId;
		}
	}
}
