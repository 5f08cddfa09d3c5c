/*
 * Marker for chat receivers; adds no methods to IMessageReceiver.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {
}
