package br.com.zaldarel.taxi.taximachine.obj.enumerator;

/**
 * Status of a ride request, as the server codes it.
 */
public enum StatusSolicitacaoEnum {
    AGUARDANDO_ACEITE("G"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    NAO_ATENDIDO("N"),
    CANCELADO("C");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
