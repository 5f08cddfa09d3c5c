package br.com.zaldarel.taxi.taximachine.obj.enumerator;

/**
 * The tabs of the rides list.
 */
public enum TipoCorridaEnum {
    DISPONIVEIS(0),
    PENDENTES(1);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
