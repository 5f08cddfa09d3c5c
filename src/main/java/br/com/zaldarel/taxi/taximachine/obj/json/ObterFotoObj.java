package br.com.zaldarel.taxi.taximachine.obj.json;

import android.util.Base64;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

/**
 * Request for a photo by id; the reply carries the image in Base64.
 */
public class ObterFotoObj extends DefaultObj {
	private String user_id;
	private String id;
	private String response;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getImageBytes() {
		return response != null ? Base64.decode(response, Base64.DEFAULT) : null;
	}
}
