/*
 * Serves as both request and reply. The polling service sets taxista_id and user_id, and the
 * server's answer fills response with the offered rides, each with its solicitation events and,
 * per event, the driver's distance. buscarCorridaMaisRecente picks one ride from that reply after
 * dropping the ones RejeitarListSetupObj marks as rejected.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import android.content.Context;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.RejeitarListSetupObj;

/**
 * Request for the rides offered to the driver, and its reply.
 */
public class CorridasDisponiveisObj extends DefaultObj {
	private String taxista_id;
	private String user_id;
	private DisponiveisJson response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public DisponiveisJson getResponse() {
		return response;
	}

	/**
	 * The ride whose first event is newest, leaving out rides whose solicitation or first event
	 * was rejected; null when none is left.
	 */
	public CorridaJson buscarCorridaMaisRecente(Context context) {
		// A missing reply or list gives null, the same result as a list where every ride is
		// skipped.
		if (response == null || response.disponiveis == null) {
			return null;
		}
		// Only each ride's first event is used, both for the rejection check and for the recency
		// comparison.
		RejeitarListSetupObj rejeitados = RejeitarListSetupObj.getInstance();
		CorridaJson maisRecente = null;
		for (CorridaJson corrida : response.disponiveis) {
			// Rides with no events are skipped before index 0 is read, which would otherwise throw
			// on an empty array.
			if (corrida.eventoSolicitacaos == null || corrida.eventoSolicitacaos.length == 0
					|| rejeitados.isSolicitacaoIDRejected(corrida.id)
					|| rejeitados.isEventoSolicitacaoIDRejected(corrida.eventoSolicitacaos[0].id)) {
				continue;
			}
			// data_hora is compared as text, so the newest ride is the greatest string. That order
			// is right only when all values share one fixed-width layout: "10:05" beats "09:59",
			// but "9:59" would beat "10:05". Because of the strict > 0, on equal strings the
			// earlier ride in the array is kept.
			if (maisRecente == null || corrida.eventoSolicitacaos[0].data_hora.compareTo(maisRecente.eventoSolicitacaos[0].data_hora) > 0) {
				maisRecente = corrida;
			}
		}
		return maisRecente;
	}

	public static class DisponiveisJson implements Serializable {
		/**
		 * May be null when the reply carries no list; buscarCorridaMaisRecente checks for that.
		 */
		private CorridaJson[] disponiveis;

		public CorridaJson[] getDisponiveis() {
			return disponiveis;
		}
	}

	public static class CorridaJson implements Serializable {
		/**
		 * Solicitation id, checked against rejected solicitations and collected by
		 * ControlPollingService as a pending ride's key.
		 */
		private String id;
		/**
		 * Only the first element is read by buscarCorridaMaisRecente, and its id is checked
		 * against rejected events.
		 */
		private EventoSolicitacao[] eventoSolicitacaos;
		private boolean solicitacao_via_app;
		private String lat_partida;
		private String lng_partida;
		private String endereco_partida;
		private String bairro_partida;
		private String nome_cidade_partida;
		private String apelido_endereco_partida;
		private String nome_bandeira_chamada;
		private String tipo_operacao;
		/**
		 * Boxed: null when the reply carries no discount.
		 */
		private Integer perc_desconto;
		private String observacao;
		private String aviso_taxista;
		private String tipo_pagamento;
		private String nomeEmpresa;
		private String nome_categoria;
		private boolean pedido_via_ticket;
		private boolean pedido_via_voucher;

		public String getId() {
			return id;
		}

		public EventoSolicitacao[] getEventoSolicitacaos() {
			return eventoSolicitacaos;
		}

		public boolean getSolicitacao_via_app() {
			return solicitacao_via_app;
		}

		public String getLat_partida() {
			return lat_partida;
		}

		public String getLng_partida() {
			return lng_partida;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getBairro_partida() {
			return bairro_partida;
		}

		public String getNome_cidade_partida() {
			return nome_cidade_partida;
		}

		public String getApelido_endereco_partida() {
			return apelido_endereco_partida;
		}

		public String getNome_bandeira_chamada() {
			return nome_bandeira_chamada;
		}

		public String getTipo_operacao() {
			return tipo_operacao;
		}

		public Integer getPerc_desconto() {
			return perc_desconto;
		}

		public String getObservacao() {
			return observacao;
		}

		public String getAviso_taxista() {
			return aviso_taxista;
		}

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public String getNomeEmpresa() {
			return nomeEmpresa;
		}

		public String getNome_categoria() {
			return nome_categoria;
		}

		public boolean isPedido_via_ticket() {
			return pedido_via_ticket;
		}

		public boolean isPedido_via_voucher() {
			return pedido_via_voucher;
		}
	}

	public static class EventoSolicitacao implements Serializable {
		private String id;
		/**
		 * Kept as text and compared as a string to pick the newest ride.
		 */
		private String data_hora;
		private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

		public String getId() {
			return id;
		}

		public String getData_hora() {
			return data_hora;
		}

		public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
			return taxistaEventoSolicitacaos;
		}
	}

	public static class TaxistaEventoSolicitacao implements Serializable {
		/**
		 * Boxed, so a missing distance stays null rather than 0.
		 */
		private Double distancia_km;

		public Double getDistancia_km() {
			return distancia_km;
		}
	}
}
