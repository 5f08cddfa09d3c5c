/*
 * Builds a request for a conversation's messages that come after the value set with setUltima. It
 * sends the conversation id and the driver id. The reply's MensagemJson array arrives in response
 * and is null when the reply has no such field.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;

/**
 * Request for a conversation's messages after "ultima", and its reply.
 */
public class ListaMensagensObj extends DefaultObj {
	private String conversa_id;
	private String taxista_id;
	private String ultima;
	private MensagemJson[] response;

	public void setConversa_id(String conversa_id) {
		this.conversa_id = conversa_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUltima(String ultima) {
		this.ultima = ultima;
	}

	public MensagemJson[] getResponse() {
		return response;
	}
}
