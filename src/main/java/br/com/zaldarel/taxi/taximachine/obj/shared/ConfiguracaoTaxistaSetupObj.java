package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

/**
 * The driver's configuration from the server.
 */
public class ConfiguracaoTaxistaSetupObj extends SetupObj {
	private String siglaMoeda;
	private Integer tempo_espera;
	private String nomeCidadeBandeira;
	private boolean permite_escolher_desconto_maximo;
	private Integer[] lista_desconto;
	private boolean exibe_taxistas_online;

	public static ConfiguracaoTaxistaSetupObj carregar(Context context) {
		return carregar(context, ConfiguracaoTaxistaSetupObj.class);
	}

	/**
	 * Null until a configuration was fetched.
	 */
	public String getSiglaMoeda() {
		return siglaMoeda;
	}

	/**
	 * Seconds the driver has to accept an offer; 10 when the server gave none.
	 */
	public Integer getTempo_espera() {
		return tempo_espera != null ? tempo_espera : 10;
	}

	public String getNomeCidadeBandeira() {
		return nomeCidadeBandeira;
	}

	public boolean isPermite_escolher_desconto_maximo() {
		return permite_escolher_desconto_maximo;
	}

	public Integer[] getLista_desconto() {
		return lista_desconto;
	}

	public boolean getExibe_taxistas_online() {
		return exibe_taxistas_online;
	}

	public Integer getMaiorDesconto() {
		int maior = 0;
		if (lista_desconto != null) {
			for (Integer desconto : lista_desconto) {
				maior = Math.max(maior, desconto);
			}
		}
		return maior;
	}
}
