/*
 * Converts a push's string map into a PushPayloadObj with Gson, and checks a payload's pushType
 * against two constants.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import br.com.zaldarel.taxi.taximachine.obj.json.MensagemJson;

public class PushObjFactory {

	/**
	 * Builds the payload from a push's data. Every value arrives as text; "mensagemWAJson" holds
	 * the chat message as JSON.
	 */
	public static PushPayloadObj criarPayload(Map<String, String> dados) {
		Gson gson = new Gson();
		JsonObject json = gson.toJsonTree(dados).getAsJsonObject();
		// Removed before mapping because its value is JSON text, not a nested object; it is parsed
		// on its own below.
		json.remove("mensagemWAJson");
		PushPayloadObj payload = gson.fromJson(json, PushPayloadObj.class);
		String mensagem = dados.get("mensagemWAJson");
		// Without the key, mensagemWAJson keeps the empty MensagemJson from the field initializer,
		// because Gson uses the no-argument constructor.
		if (mensagem != null) {
			payload.setMensagemWAJson(gson.fromJson(mensagem, MensagemJson.class));
		}
		return payload;
	}

	public static boolean isPontoApoioPush(PushPayloadObj payload) {
		return GCMConstants.PUSH_TYPE_PONTO_APOIO.equals(payload.getPushType());
	}

	public static boolean isMchPayOperacaoCredito(PushPayloadObj payload) {
		return GCMConstants.PUSH_TYPE_OPERACAO_CREDITO.equals(payload.getPushType());
	}
}
