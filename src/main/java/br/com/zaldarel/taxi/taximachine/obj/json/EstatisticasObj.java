/*
 * Builds the statistics request from the driver and user ids and a period. Gson parses the
 * server's reply into this same class, so the reply's data lands in EstatisticasJson. The per-date
 * summary rows in that data are EstatisticaResumo entries, each with a date text and a value.
 */
package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.FiltroPeriodoEnum;

/**
 * Request for the driver's statistics of a period; the reply echoes the period.
 */
public class EstatisticasObj extends DefaultObj {
	private String taxista_id;
	private String user_id;
	private FiltroPeriodoEnum periodo;
	private EstatisticasJson response;

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public FiltroPeriodoEnum getPeriodo() {
		return periodo;
	}

	public void setPeriodo(FiltroPeriodoEnum periodo) {
		this.periodo = periodo;
	}

	public EstatisticasJson getResponse() {
		return response;
	}

	public static class EstatisticasJson implements Serializable {
		/**
		 * This is a primitive, so a reply that leaves the count out reads as 0.
		 */
		private int quantidade_corridas;
		private String periodoInicio;
		private String periodoFim;
		private EstatisticaResumo[] resumo;
		/**
		 * These boxed Doubles stay null when the reply leaves them out, so callers must check them
		 * before unboxing.
		 */
		private Double saldoGanhos;
		private Double saldoCreditos;
		private Double saldoGanhosPeriodo;
		private Double minutos_trabalhados;
		private Double media_avaliacoes;

		public int getQuantidade_corridas() {
			return quantidade_corridas;
		}

		public String getPeriodoInicio() {
			return periodoInicio;
		}

		public String getPeriodoFim() {
			return periodoFim;
		}

		/**
		 * Returns true only when there is at least one row. A missing array and an empty one both
		 * give false, so callers can test this before looping over getResumo.
		 */
		public boolean hasResumo() {
			return resumo != null && resumo.length > 0;
		}

		public EstatisticaResumo[] getResumo() {
			return resumo;
		}

		public Double getSaldoGanhos() {
			return saldoGanhos;
		}

		/**
		 * Lets a caller tell an absent credit balance, which is null, from a balance of zero.
		 */
		public boolean hasSaldoCreditos() {
			return saldoCreditos != null;
		}

		public Double getSaldoCreditos() {
			return saldoCreditos;
		}

		public Double getSaldoGanhosPeriodo() {
			return saldoGanhosPeriodo;
		}

		public Double getMinutos_trabalhados() {
			return minutos_trabalhados;
		}

		public Double getMedia_avaliacoes() {
			return media_avaliacoes;
		}
	}

	public static class EstatisticaResumo implements Serializable {
		private String data;
		private Double valor;

		public String getData() {
			return data;
		}

		public Double getValor() {
			return valor;
		}
	}
}
