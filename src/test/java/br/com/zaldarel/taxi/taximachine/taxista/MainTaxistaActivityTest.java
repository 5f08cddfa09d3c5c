package br.com.zaldarel.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.com.zaldarel.taxi.taximachine.BaseTeste;
import br.com.zaldarel.taxi.taximachine.R;

public class MainTaxistaActivityTest extends BaseTeste {

    static final String ESTATISTICAS = "{\"success\":true,\"periodo\":\"ESTA_SEMANA\",\"response\":{\"quantidade_corridas\":4,"
            + "\"periodoInicio\":\"2026-12-14\",\"periodoFim\":\"2026-12-20\",\"saldoGanhos\":150.5,\"saldoCreditos\":45.0,"
            + "\"saldoGanhosPeriodo\":80.0,\"minutos_trabalhados\":65.0,\"media_avaliacoes\":4.5,\"resumo\":["
            + "{\"data\":\"2026-12-14\",\"valor\":20.0},{\"data\":\"2026-12-15\",\"valor\":0},{\"data\":\"2026-12-16\",\"valor\":30.0},"
            + "{\"data\":\"2026-12-17\",\"valor\":0},{\"data\":\"2026-12-18\",\"valor\":30.0},{\"data\":\"2026-12-19\",\"valor\":0},{\"data\":\"2026-12-20\",\"valor\":0}]}}";

    @Test
    public void abreComNomeEEstatisticasDaSemana() {
        servidor.responder("estatisticas", ESTATISTICAS);
        ActivityController<MainTaxistaActivity> c = Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        MainTaxistaActivity a = c.get();
        esperar(() -> servidor.pedidos("estatisticas").size() > 0 && "4".equals(((TextView) a.findViewById(R.id.txtQtdCorridasValue)).getText().toString()));
        assertEquals("João", ((TextView) a.findViewById(R.id.txtNomeCondutor)).getText().toString());
        assertEquals("R$ 80,00", ((TextView) a.findViewById(R.id.txtGanhosPeriodoValue)).getText().toString());
        assertTrue(servidor.pedidos("detalhes_corrida").size() > 0);
    }
}
