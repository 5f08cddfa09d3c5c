package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

/**
 * Saves the driver's ride filters, such as the maximum discount accepted.
 */
public class SalvarFiltrosService extends BaseService {

	public SalvarFiltrosService(Context context, ICallback callback) {
		super(context, "salvar_filtros", DefaultObj.class, callback);
		// The caller shows the error itself.
		setShowErrorMessage(false);
	}

	public static class FiltrosObj {
		private String taxista_id;
		private Integer desconto_maximo;

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public void setDesconto_maximo(Integer desconto_maximo) {
			this.desconto_maximo = desconto_maximo;
		}
	}
}
