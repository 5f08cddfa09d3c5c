/*
 * Sets isPaused to match the screen's state, and a screen implementing IMessageReceiver is a
 * MessageController client only between onResume and onPause. The pending push alert is consumed
 * on the first resume after it is stored.
 */
package br.com.zaldarel.taxi.taximachine;

import android.app.Activity;
import android.content.SharedPreferences;

import br.com.zaldarel.taxi.taximachine.obj.GCM.IMessageReceiver;
import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * Every screen: registered with MessageController while in front, and shows the alert message a
 * push left for the next screen that opens.
 */
public abstract class BaseFragmentActivity extends Activity {
    protected boolean isPaused;

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Only screens implementing IMessageReceiver are added, and onPause removes the same ones,
        // so additions and removals stay paired.
        if (this instanceof IMessageReceiver) {
            MessageController.getInstance(this).addClientReceiver((IMessageReceiver) this);
        }
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
        String mensagem = prefs.getString("PUSH_MESSAGE_KEY", null);
        if (!Util.ehVazio(mensagem)) {
            // The key is removed with commit, which writes at once, before the alert is shown, so
            // the next screen to resume finds nothing and the alert appears only once.
            prefs.edit().remove("PUSH_MESSAGE_KEY").commit();
            Util.showMessageAviso(this, mensagem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        if (this instanceof IMessageReceiver) {
            MessageController.getInstance(this).removeClientReceiver((IMessageReceiver) this);
        }
    }
}
