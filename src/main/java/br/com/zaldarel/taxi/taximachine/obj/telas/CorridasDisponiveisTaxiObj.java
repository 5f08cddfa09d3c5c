/*
 * Keeps one process-wide holder for a ride array: one screen stores it with setCorridasJson and
 * the next reads it back. The array is shared rather than copied, and it lives only in memory.
 */
package br.com.zaldarel.taxi.taximachine.obj.telas;

import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;

/**
 * Hands the main screen's ride list over to the rides list screen.
 */
public class CorridasDisponiveisTaxiObj {
	private static final CorridasDisponiveisTaxiObj instance = new CorridasDisponiveisTaxiObj();
	private CorridasDisponiveisObj.CorridaJson[] corridasJson;

	public static CorridasDisponiveisTaxiObj getInstance() {
		return instance;
	}

	public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
		return corridasJson;
	}

	public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
		this.corridasJson = corridasJson;
	}
}
