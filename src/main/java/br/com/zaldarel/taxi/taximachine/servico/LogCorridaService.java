/*
 * Posts to the "log_corrida" action. A caller fills a LogCorridaObj and passes it to enviar, and
 * Gson writes its fields under their own names. The reply is parsed only as a DefaultObj, which is
 * enough for BaseService to check success and validation errors.
 */
package br.com.zaldarel.taxi.taximachine.servico;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;

/**
 * Sends a ride's recorded route and log, as the server asked by push.
 */
public class LogCorridaService extends BaseService {

	public LogCorridaService(Context context, ICallback callback) {
		super(context, "log_corrida", DefaultObj.class, callback);
	}

	/**
	 * A plain request body with no reply fields; each setter fills the JSON key that has the same
	 * name.
	 */
	public static class LogCorridaObj {
		private String user_id;
		private String taxista_id;
		private String solicitacao_id;
		private String trajeto_gpx;
		private String logCorrida;

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public void setSolicitacao_id(String solicitacao_id) {
			this.solicitacao_id = solicitacao_id;
		}

		public void setTrajeto_gpx(String trajeto_gpx) {
			this.trajeto_gpx = trajeto_gpx;
		}

		public void setLogCorrida(String logCorrida) {
			this.logCorrida = logCorrida;
		}
	}
}
