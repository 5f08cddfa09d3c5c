package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

public class CorridasDisponiveisService extends BaseService {
	/**
	 * Rides polled while the main screen was not open, kept for it to offer when it opens.
	 */
	private static CorridasDisponiveisObj corridasDisponiveis;

	public CorridasDisponiveisService(Context context, ICallback callback) {
		super(context, "corridas_disponiveis", CorridasDisponiveisObj.class, callback);
	}

	public static void setCorridasDisponiveis(CorridasDisponiveisObj obj) {
		corridasDisponiveis = obj;
	}

	public static CorridasDisponiveisObj getCorridaDisponivelPopupTaxista() {
		return corridasDisponiveis;
	}
}
