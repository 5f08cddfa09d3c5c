package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

/**
 * The push token, which the services send as user_id.
 */
public class FcmConfigObj extends SetupObj {
	private String token;

	public static FcmConfigObj carregar(Context context) {
		return carregar(context, FcmConfigObj.class);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
