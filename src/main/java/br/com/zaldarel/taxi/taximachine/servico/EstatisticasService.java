/*
 * Calls the "estatisticas" action and parses the reply as EstatisticasObj. With the error pop-up
 * off, the error text passed to the callback is the only sign of a failure.
 */
package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.json.EstatisticasObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

public class EstatisticasService extends BaseService {

	public EstatisticasService(Context context, ICallback callback) {
		super(context, "estatisticas", EstatisticasObj.class, callback);
		// The caller shows the error itself.
		setShowErrorMessage(false);
	}
}
