/*
 * Checks the domain rules the screens rely on, working directly on the model objects. It covers
 * the order of the earnings periods, how the newest available ride is picked while skipping
 * rejected rides and events, how ride status and cancellation data are copied from a status
 * response, configuration defaults, and that stored state is shared and survives a reload.
 */
package br.com.zaldarel.taxi.taximachine.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import br.com.zaldarel.taxi.taximachine.BaseTeste;
import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;

/** The rules the screens rest on: periods, offers, rejected rides, stored state. */
public class RegrasTest extends BaseTeste {

    @Test
    public void periodosVizinhosComHojeNoInicio() {
        // `HOJE` is first and has no previous period. `ULTIMO_MES` has no next period. Between
        // them, `ESTA_SEMANA` and `ESTE_MES` link both ways.
        assertSame(FiltroPeriodoEnum.HOJE, FiltroPeriodoEnum.values()[0]);
        assertNull(FiltroPeriodoEnum.HOJE.getAnterior());
        assertSame(FiltroPeriodoEnum.ESTE_MES, FiltroPeriodoEnum.ESTA_SEMANA.getProximo());
        assertSame(FiltroPeriodoEnum.ESTA_SEMANA, FiltroPeriodoEnum.ESTE_MES.getAnterior());
        assertNull(FiltroPeriodoEnum.ULTIMO_MES.getProximo());
    }

    @Test
    public void corridaMaisRecentePulaRejeitadasEListasSobrevivemANovoProcesso() throws Exception {
        CorridasDisponiveisObj obj = new Gson().fromJson("{\"success\":true,\"response\":{\"disponiveis\":["
                + "{\"id\":\"1\",\"eventoSolicitacaos\":[{\"id\":\"e1\",\"data_hora\":\"2026-12-18 10:00:00\"}]},"
                + "{\"id\":\"2\",\"eventoSolicitacaos\":[{\"id\":\"e2\",\"data_hora\":\"2026-12-18 10:05:00\"}]},"
                + "{\"id\":\"3\",\"eventoSolicitacaos\":[{\"id\":\"e3\",\"data_hora\":\"2026-12-18 09:00:00\"}]}]}}", CorridasDisponiveisObj.class);
        // Ride 2 has the latest event time of the three, so it is picked first.
        assertEquals("2", obj.buscarCorridaMaisRecente(app).getId());
        RejeitarListSetupObj.getInstance().addSolicitacaoID(app, "2");
        // Rejecting ride 2 and event e1 of ride 1 leaves ride 3 as the only candidate.
        RejeitarListSetupObj.getInstance().addEventoSolicitacaoID(app, "e1");
        Field contexto = SetupObj.class.getDeclaredField("contexto");
        contexto.setAccessible(true);
        // Clearing the static `contexto` through reflection forces state to be loaded again, as in
        // a new process. Getting ride 3 and e1 still marked as rejected shows that both lists were
        // persisted.
        contexto.set(null, null);
        assertEquals("3", obj.buscarCorridaMaisRecente(app).getId());
        assertTrue(RejeitarListSetupObj.getInstance().isEventoSolicitacaoIDRejected("e1"));
    }

    @Test
    public void cancelamentoDoClienteEMotivoTomadosDoStatus() {
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        // An object that is not a status response changes nothing, so the status stays null.
        sol.updateFromStatusCorrida(app, new Object());
        assertNull(sol.getSolicitacao().getStatusSolicitacao().getStatus());
        sol.updateFromStatusCorrida(app, new Gson().fromJson("{\"response\":{\"statusSolicitacao_status\":\"C\","
                + "\"cancelada_pelo_cliente\":true,\"motivo_cancelamento\":\"Desistiu\"}}", StatusCorridaTaxistaObj.class));
        assertTrue(sol.getCanceladaPeloCliente());
        assertEquals("Desistiu", sol.getMotivoCancelamento().getMotivoCorreto());
        assertEquals("C", sol.getSolicitacao().getStatusSolicitacao().getStatus());
    }

    @Test
    public void maiorDescontoDaListaEEsperaPadrao() {
        // The default configuration's largest discount is 10, and an empty JSON still yields a
        // waiting time of 10.
        assertEquals(Integer.valueOf(10), ConfiguracaoTaxistaSetupObj.carregar(app).getMaiorDesconto());
        assertEquals(Integer.valueOf(10), new Gson().fromJson("{}", ConfiguracaoTaxistaSetupObj.class).getTempo_espera());
    }

    @Test
    public void estadoMudadoPelaTelaEVistoPorQuemJaOCarregou() {
        MessageController mc = MessageController.getInstance(app);
        ConfiguracaoTaxistaSetupObj daTela = ConfiguracaoTaxistaSetupObj.carregar(app);
        // After an accepted ride has been registered, a status push with `tipoEvento` 2 posts no
        // notification.
        SolicitacaoSetupObj.carregar(app).registrarAceite(app, "900", "e1");
        mc.notificationFromGCMArrived(app, PushObjFactory.criarPayload(Map.of("pushType", "1", "tipoEvento", "2", "status", "G", "message", "Nova")));
        assertNull(notificacao(2));
        // A configuration saved elsewhere is visible through the instance the screen loaded
        // earlier, so both refer to the same state.
        new Gson().fromJson("{\"siglaMoeda\":\"US$\"}", ConfiguracaoTaxistaSetupObj.class).salvar(app);
        assertEquals("US$", daTela.getSiglaMoeda());
    }
}
