/*
 * Keeps two sets of ids, one for rides and one for ride events, stored as JSON through SetupObj.
 * Each add saves at once. The is...Rejected checks read the in-memory sets of the process-wide
 * instance that getInstance returns.
 */
package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import br.com.zaldarel.taxi.taximachine.CustomApplication;

/**
 * Rides and events the driver rejected or already handled, so they are not offered again.
 */
public class RejeitarListSetupObj extends SetupObj {
	/**
	 * A HashSet, so adding an id that is already present keeps a single entry, though the add
	 * still triggers a save.
	 */
	private Set<String> solicitacaoIDs = new HashSet<>();
	private Set<String> eventoSolicitacaoIDs = new HashSet<>();

	public static RejeitarListSetupObj getInstance() {
		return carregar(CustomApplication.getContext(), RejeitarListSetupObj.class);
	}

	public void addSolicitacaoID(Context context, String id) {
		solicitacaoIDs.add(id);
		salvar(context);
	}

	public void addEventoSolicitacaoID(Context context, String id) {
		eventoSolicitacaoIDs.add(id);
		salvar(context);
	}

	public boolean isSolicitacaoIDRejected(String id) {
		return solicitacaoIDs.contains(id);
	}

	public boolean isEventoSolicitacaoIDRejected(String id) {
		return eventoSolicitacaoIDs.contains(id);
	}
}
