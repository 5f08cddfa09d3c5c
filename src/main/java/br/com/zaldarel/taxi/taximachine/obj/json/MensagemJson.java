package br.com.zaldarel.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * A chat message: eu = sent by this driver, sq = sequence number, tx = text, au = author.
 */
public class MensagemJson implements Serializable {
	public boolean eu;
	public String sq;
	public String tx;
	public String au;
}
