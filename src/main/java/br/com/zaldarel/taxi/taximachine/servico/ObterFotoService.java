/*
 * Posts to the "obter_foto" action and parses the reply as ObterFotoObj, whose getImageBytes
 * decodes the Base64 image.
 */
package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.json.ObterFotoObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

public class ObterFotoService extends BaseService {

	public ObterFotoService(Context context, ICallback callback) {
		super(context, "obter_foto", ObterFotoObj.class, callback);
	}
}
