/*
 * Device helpers: clearing this app's notifications, playing raw sound resources, and reading the
 * app's version name.
 */
package br.com.zaldarel.taxi.taximachine.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import br.com.zaldarel.taxi.taximachine.CustomApplication;
import br.com.zaldarel.taxi.taximachine.R;

public class ManagerUtil {

    public static void cancelAllNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void blimblom() {
        tocar(R.raw.blimblom);
    }

    public static void playNotificacaoEstorno() {
        tocar(R.raw.estorno);
    }

    public static void playNotificacaoCredito() {
        tocar(R.raw.credito);
    }

    /**
     * Each call builds its own player on the application context, so sounds can overlap and play
     * with no activity open; a null player, when the resource cannot be loaded, plays nothing.
     */
    private static void tocar(int som) {
        MediaPlayer player = MediaPlayer.create(CustomApplication.getContext(), som);
        if (player != null) {
            // Releases the player when the sound ends, since nothing else keeps it.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty text when the package manager cannot find this package.
            return "";
        }
    }
}
