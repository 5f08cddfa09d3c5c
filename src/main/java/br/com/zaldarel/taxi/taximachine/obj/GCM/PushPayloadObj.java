/*
 * Gson fills this object from the push map by field name, so renaming a field stops that key from
 * being read. All fields except saida, valor and mensagemWAJson stay as text.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.json.MensagemJson;

/**
 * The data of a push message, field names as the push carries them.
 */
public class PushPayloadObj implements Serializable {
	private String pushType;
	private String message;
	private String status;
	private String tipoEvento;
	private String conversaId;
	/**
	 * Starts as an empty object, so getMensagemWAJson is non-null unless setMensagemWAJson is
	 * given null; Conversa reads its au field directly.
	 */
	private MensagemJson mensagemWAJson = new MensagemJson();
	private String pontoApoio;
	private String posicaoFila;
	/**
	 * Read through isPASaida; the push key is "saida".
	 */
	private boolean saida;
	private String solicitacaoId;
	/**
	 * Boxed, so a push without valor leaves it null.
	 */
	private Float valor;

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public String getTipoEvento() {
		return tipoEvento;
	}

	public String getConversaId() {
		return conversaId;
	}

	public void setConversaId(String conversaId) {
		this.conversaId = conversaId;
	}

	public MensagemJson getMensagemWAJson() {
		return mensagemWAJson;
	}

	public void setMensagemWAJson(MensagemJson mensagemWAJson) {
		this.mensagemWAJson = mensagemWAJson;
	}

	public String getPontoApoio() {
		return pontoApoio;
	}

	public String getPosicaoFila() {
		return posicaoFila;
	}

	public boolean isPASaida() {
		return saida;
	}

	public String getSolicitacaoId() {
		return solicitacaoId;
	}

	public Float getValor() {
		return valor;
	}
}
