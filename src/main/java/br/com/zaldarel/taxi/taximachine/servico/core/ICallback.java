package br.com.zaldarel.taxi.taximachine.servico.core;

import java.io.Serializable;

/**
 * Called on the main thread with the server's reply, or with an error text and no reply.
 */
public interface ICallback {
	void callback(String erro, Serializable response);
}
