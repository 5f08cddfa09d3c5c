/*
 * Calls the "detalhes_corrida" action through BaseService and parses the reply as
 * DetalhesCorridaTaxistaObj. The caller decides whether a progress dialog covers the wait.
 */
package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

public class DetalhesCorridaTaxistaService extends BaseService {

	public DetalhesCorridaTaxistaService(Context context, boolean showProgress, ICallback callback) {
		super(context, "detalhes_corrida", DetalhesCorridaTaxistaObj.class, callback);
		setShowProgress(showProgress);
	}
}
