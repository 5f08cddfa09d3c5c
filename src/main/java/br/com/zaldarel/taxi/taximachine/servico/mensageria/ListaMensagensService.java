/*
 * Creates a BaseService bound to the "lista_mensagens" request, with replies read as
 * ListaMensagensObj and passed to the caller's callback; sending is left to the caller through
 * enviar.
 */
package br.com.zaldarel.taxi.taximachine.servico.mensageria;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

public class ListaMensagensService extends BaseService {

	public ListaMensagensService(Context context, ICallback callback) {
		super(context, "lista_mensagens", ListaMensagensObj.class, callback);
	}
}
