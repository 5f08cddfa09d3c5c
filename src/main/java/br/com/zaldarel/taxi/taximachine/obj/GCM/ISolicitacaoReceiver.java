/*
 * Marker receiver type for Solicitacao messages; declares no methods.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

public interface ISolicitacaoReceiver extends IMessageReceiver {
}
