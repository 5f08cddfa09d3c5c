package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.GCM.PushPayloadObj;

/**
 * The message of a chat push, handed to the messages screen.
 */
public class Conversa implements Serializable {
	private final String autor;
	private final String texto;

	public Conversa(PushPayloadObj payload) {
		autor = payload.getMensagemWAJson().au;
		texto = payload.getMessage();
	}

	public String getAutor() {
		return autor;
	}

	public String getTexto() {
		return texto;
	}
}
