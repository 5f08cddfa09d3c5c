/*
 * Marker receiver type for PontoApoio pushes; declares no methods.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

public interface IPontoApoioReceiver extends IMessageReceiver {
}
