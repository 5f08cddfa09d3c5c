/*
 * Holds the logged-in driver, the taxi's status and balances, and the last position reply. The
 * getters that derive from position read through the PosicaoJson set by setPosicao. The setters
 * only change memory; a caller must call salvar for a change to be stored.
 */
package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * The logged-in driver, the taxi's status and what the last position reply told.
 */
public class TaxiSetupObj extends SetupObj {
	private String taxistaID;
	private int foto_id;
	private boolean logado;
	private String nome;
	private String[] categorias;
	private StatusTaxiEnum status;
	private Double saldoCreditos;
	private Double saldoGanhos;
	private Integer desconto_maximo;
	/**
	 * Starts as an empty reply, so the position getters return null instead of throwing before the
	 * first reply arrives. setPosicao expects a non-null reply.
	 */
	private TaxiPosicaoObj.PosicaoJson posicao = new TaxiPosicaoObj.PosicaoJson();

	public static TaxiSetupObj carregar(Context context) {
		return carregar(context, TaxiSetupObj.class);
	}

	public String getTaxistaID() {
		return taxistaID;
	}

	public int getFoto_id() {
		return foto_id;
	}

	public boolean getLogado() {
		return logado;
	}

	public String getNome() {
		return nome;
	}

	public String[] getCategorias() {
		return categorias;
	}

	public StatusTaxiEnum getStatus() {
		// A status that was never set, or was stored as null, reads as LIVRE, so isLivre is true
		// for a fresh driver.
		return status != null ? status : StatusTaxiEnum.LIVRE;
	}

	public void setStatus(StatusTaxiEnum status) {
		this.status = status;
	}

	public boolean isLivre() {
		return getStatus() == StatusTaxiEnum.LIVRE;
	}

	public Double getSaldoCreditos() {
		return saldoCreditos;
	}

	public void setSaldoCreditos(Double saldoCreditos) {
		this.saldoCreditos = saldoCreditos;
	}

	public Double getSaldoGanhos() {
		return saldoGanhos;
	}

	public void setSaldoGanhos(Double saldoGanhos) {
		this.saldoGanhos = saldoGanhos;
	}

	public Integer getDesconto_maximo() {
		return desconto_maximo;
	}

	public void setDesconto_maximo(Integer desconto_maximo) {
		this.desconto_maximo = desconto_maximo;
	}

	public void setPosicao(TaxiPosicaoObj.PosicaoJson posicao) {
		this.posicao = posicao;
	}

	public String getTaxistasAtivos() {
		return posicao.getTaxistas_ativos();
	}

	/**
	 * True when the last position reply named an unread message, as judged by Util.ehVazio on its
	 * id.
	 */
	public boolean hasMensagemNaoLida() {
		return !Util.ehVazio(posicao.getMensagem_nao_lida_id());
	}

	public String getUltimo_sequencial() {
		return posicao.getUltimo_sequencial();
	}

	public String getConversa_nao_lida_id() {
		return posicao.getConversa_nao_lida_id();
	}
}
