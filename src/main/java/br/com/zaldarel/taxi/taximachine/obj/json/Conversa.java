package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.GCM.PushPayloadObj;

/**
 * The message of a chat push and its conversation, handed to the messages screen.
 */
public class Conversa implements Serializable {
	private final String conversaId;
	private final String autor;
	private final String texto;

	public Conversa(PushPayloadObj payload) {
		conversaId = payload.getConversaId();
		autor = payload.getMensagemWAJson().au;
		texto = payload.getMessage();
	}

	public String getConversaId() {
		return conversaId;
	}

	public String getAutor() {
		return autor;
	}

	public String getTexto() {
		return texto;
	}
}
