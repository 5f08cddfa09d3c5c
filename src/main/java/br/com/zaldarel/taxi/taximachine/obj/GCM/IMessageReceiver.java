package br.com.zaldarel.taxi.taximachine.obj.GCM;

/**
 * A screen that MessageController notifies of push messages and polling replies.
 */
public interface IMessageReceiver {
	boolean notificationCallback(Object payload);
}
