/*
 * Marker receiver type for status changes; declares no own methods.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

public interface IStatusChangeReceiver extends IMessageReceiver {
}
