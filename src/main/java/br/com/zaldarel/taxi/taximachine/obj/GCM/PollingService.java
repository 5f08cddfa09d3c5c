/*
 * Each start posts the foreground notification and, only while not already active, queues the task
 * on the main looper. The task calls executarPolling and then reposts itself after getIntervalo.
 * onDestroy clears the flag and the pending callback, which ends the cycle.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * A foreground service that runs its polling at once and then again every interval, until it is
 * stopped.
 */
public abstract class PollingService extends Service {
	private static final int NOTIFICACAO_POLLING = 5;
	private Handler handler;
	private boolean ativo;

	private final Runnable tarefa = new Runnable() {
		@Override
		public void run() {
			// A tick that runs after onDestroy stops here instead of rescheduling.
			if (ativo) {
				executarPolling();
				handler.postDelayed(this, getIntervalo());
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(NOTIFICACAO_POLLING, new NotificationCompat.Builder(this, Util.NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(Util.getIconeVeiculo(this))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.polling_ativo))
				.setOngoing(true)
				.build());
		// Repeated starts only refresh the notification; without this guard, each start would add
		// another polling loop.
		if (!ativo) {
			ativo = true;
			handler.post(tarefa);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ativo = false;
		handler.removeCallbacks(tarefa);
		stopForeground(true);
		super.onDestroy();
	}

	protected abstract void executarPolling();

	protected abstract long getIntervalo();
}
