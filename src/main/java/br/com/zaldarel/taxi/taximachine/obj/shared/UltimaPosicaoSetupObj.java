package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

/**
 * The support point the driver is queued at, the queue position and any penalty text.
 */
public class UltimaPosicaoSetupObj extends SetupObj {
	private String pontoApoio;
	private String posicaoFilaPA;
	private String textoPunicao;

	public static UltimaPosicaoSetupObj carregar(Context context) {
		return carregar(context, UltimaPosicaoSetupObj.class);
	}

	public void setPontoApoio(String pontoApoio) {
		this.pontoApoio = pontoApoio;
	}

	public void setPosicaoFilaPA(String posicaoFilaPA) {
		this.posicaoFilaPA = posicaoFilaPA;
	}

	public void setTextoPunicao(String textoPunicao) {
		this.textoPunicao = textoPunicao;
	}

	/**
	 * Stores the state a support-point push changed.
	 */
	public void salvarMensageriaPALogs(Context context) {
		salvar(context);
	}
}
