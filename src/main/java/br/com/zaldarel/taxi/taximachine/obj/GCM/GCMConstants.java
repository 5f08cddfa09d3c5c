/*
 * Codes are compared as exact text against PushPayloadObj.getPushType to route pushes.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;

/**
 * Push types carried in the "pushType" field of a push's data.
 */
public class GCMConstants {
	public static final String PUSH_TYPE_SOLICITACAO = "1";
	public static final String PUSH_TYPE_PONTO_APOIO = "2";
	public static final String PUSH_TYPE_LOG_CORRIDA = "3";
	public static final String PUSH_TYPE_CONFIGURACAO = "4";
	public static final String PUSH_TYPE_MENSAGEM_ALERTA = "5";
	public static final String PUSH_TYPE_PING = "6";
	public static final String PUSH_TYPE_CORRIDA_DISPONIVEL = "7";
	public static final String PUSH_TYPE_OPERACAO_CREDITO = "8";
	public static final String PUSH_TYPE_CHAT = "17";

	/**
	 * Takes its value from StatusSolicitacaoEnum.AGUARDANDO_ACEITE, "G", so push status checks and
	 * the enum cannot drift apart.
	 */
	public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE = StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData();
}
