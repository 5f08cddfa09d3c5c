/*
 * A subclass fixes the action and the reply class. A caller sets the options and then calls
 * enviar, which shows an optional dialog and posts on a new thread; entregar then passes the
 * result to the main thread. An error comes from the connection, a parse failure or a non-200
 * code, or, for a DefaultObj reply that is not successful, from its first validation message.
 */
package br.com.zaldarel.taxi.taximachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * Posts a request object as JSON to the server's action off the main thread, and calls back on the
 * main thread with the reply parsed into the reply class, or with an error text. The server's
 * address is the "pref_url_servidor" preference, else the url_servidor string.
 */
public class BaseService {
	/**
	 * The pause between attempts when forceRetry is on, so a server that refuses at once is tried
	 * about once per second.
	 */
	private static final long ESPERA_NOVA_TENTATIVA_MS = 1000;
	/**
	 * Used as both the connect timeout and the read timeout, and each is counted separately.
	 */
	private static final int TEMPO_LIMITE_MS = 15000;

	protected final Context context;
	private final String acao;
	private final Class<? extends Serializable> tipoResposta;
	private final ICallback callback;
	private boolean showProgress = true;
	private boolean progressCancelable = false;
	private boolean showErrorMessage = true;
	private boolean forceRetry = false;

	public BaseService(Context context, String acao, Class<? extends Serializable> tipoResposta, ICallback callback) {
		this.context = context;
		this.acao = acao;
		this.tipoResposta = tipoResposta;
		this.callback = callback;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setProgressCancelable(boolean progressCancelable) {
		this.progressCancelable = progressCancelable;
	}

	public void setShowErrorMessage(boolean showErrorMessage) {
		this.showErrorMessage = showErrorMessage;
	}

	/**
	 * Retries until the server answers.
	 */
	public void setForceRetry(boolean forceRetry) {
		this.forceRetry = forceRetry;
	}

	public void enviar(Object obj) {
		// The JSON is built on the calling thread, so later changes to obj do not reach the
		// request.
		final String json = new Gson().toJson(obj);
		// The dialog appears only for an Activity context, and it can be cancelled only after
		// setProgressCancelable(true).
		final ProgressDialog progress = showProgress && context instanceof Activity
				? ProgressDialog.show(context, null, context.getString(R.string.loading), true, progressCancelable) : null;
		new Thread(() -> {
			Serializable resposta = null;
			String erro = null;
			do {
				try {
					// A reply that Gson cannot parse also throws, so it counts as a connection
					// error just like a timeout or a non-200 code.
					resposta = new Gson().fromJson(post(json), tipoResposta);
					// Clears the error of an earlier failed attempt, so a retry that succeeds
					// reports no error.
					erro = null;
				} catch (Exception e) {
					erro = context.getString(R.string.erroConexao);
					Util.dlog(acao + ": " + e);
					if (forceRetry) {
						try {
							Thread.sleep(ESPERA_NOVA_TENTATIVA_MS);
						} catch (InterruptedException ie) {
							// An interrupt during the pause ends the thread without calling back
							// or closing the dialog.
							return;
						}
					}
				}
			} while (erro != null && forceRetry);
			entregar(progress, erro, resposta);
		}).start();
	}

	private void entregar(ProgressDialog progress, String erro, Serializable resposta) {
		// A reply that parsed but reports failure takes its first validation message as the error.
		// If there are no messages, the error stays null.
		if (resposta instanceof DefaultObj && !((DefaultObj) resposta).isSuccess()) {
			DefaultObj.ValidationError[] erros = ((DefaultObj) resposta).getValidationErrors();
			if (erros != null && erros.length > 0) {
				erro = erros[0].getMessage();
			}
		}
		final String erroFinal = erro;
		final Serializable respostaFinal = resposta;
		// The dialog and the callback are handled on the main thread, where Android views must be
		// touched.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			// The pop-up is skipped for a non-Activity context or for an Activity that is
			// finishing.
			if (showErrorMessage && !Util.ehVazio(erroFinal) && context instanceof Activity && !((Activity) context).isFinishing()) {
				Util.showMessageAviso(context, erroFinal);
			}
			if (callback != null) {
				callback.callback(erroFinal, respostaFinal);
			}
		});
	}

	private String post(String json) throws Exception {
		// The action is appended to the server address as it is, so the address must end with
		// whatever separator the server expects.
		HttpURLConnection conexao = (HttpURLConnection) new URL(getUrlServidor(context) + acao).openConnection();
		try {
			conexao.setConnectTimeout(TEMPO_LIMITE_MS);
			conexao.setReadTimeout(TEMPO_LIMITE_MS);
			conexao.setDoOutput(true);
			conexao.setRequestMethod("POST");
			conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream saida = conexao.getOutputStream()) {
				saida.write(json.getBytes(StandardCharsets.UTF_8));
			}
			if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conexao.getResponseCode());
			}
			try (InputStream entrada = conexao.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int lidos;
				while ((lidos = entrada.read(buffer)) > 0) {
					bytes.write(buffer, 0, lidos);
				}
				// The bytes are decoded only after all of them are read, so a multi-byte UTF-8
				// character split across two reads is kept whole.
				return bytes.toString("UTF-8");
			}
		} finally {
			conexao.disconnect();
		}
	}

	public static String getUrlServidor(Context context) {
		// Read on every request, so a changed address applies to the next call.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_url_servidor", context.getString(R.string.url_servidor));
	}
}
