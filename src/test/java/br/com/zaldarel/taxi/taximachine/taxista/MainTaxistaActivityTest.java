/*
 * Drives `MainTaxistaActivity` against the local server and stored state. It covers the driver
 * header and statistics, the period arrows and their cache, ride offers accepted or rejected by
 * sliding, the maximum discount, opening maps and other screens, ride status found on opening,
 * unread messages and status toggling. Most tests open the screen and wait for the statistics to
 * load before acting, so that later callbacks do not race with the loading. An offer is injected
 * as a polling result through `MessageController`, and the main looper clock is advanced to run
 * timers such as the offer countdown and the retry delay.
 */
package br.com.zaldarel.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.zaldarel.taxi.taximachine.BaseTeste;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.taxista.msgs.MensagensActivity;

public class MainTaxistaActivityTest extends BaseTeste {

    /**
     * One available ride, 900, with event e1, cash payment (D), a 10% discount, category Pop and a
     * distance of 1.5 km.
     */
    static final String OFERTA = "{\"success\":true,\"response\":{\"disponiveis\":[{\"id\":\"900\",\"endereco_partida\":\"Rua A 10\","
            + "\"bairro_partida\":\"Centro\",\"nome_cidade_partida\":\"Valinhos\",\"tipo_pagamento\":\"D\",\"perc_desconto\":10,\"nome_categoria\":\"Pop\","
            + "\"eventoSolicitacaos\":[{\"id\":\"e1\",\"data_hora\":\"2026-12-18 10:00:00\",\"taxistaEventoSolicitacaos\":[{\"distancia_km\":1.5}]}]}]}}";

    private static String texto(MainTaxistaActivity a, int id) {
        // Throws if the view is not a `TextView`.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen, waits for the statistics and offers a polled ride. */
    private MainTaxistaActivity abrirComOferta() {
        MainTaxistaActivity a = abrirMain();
        esperar(() -> texto(a, R.id.txtQtdCorridasValue).equals("4"));
        // Goes through the controller, as a real poll would, and the idle below lets the screen
        // show the offer.
        MessageController.getInstance(app).notificationFromPollingArrived(new Gson().fromJson(OFERTA, CorridasDisponiveisObj.class));
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void abreComMotoristaFotoEEstatisticasDaSemana() {
        // Categories are joined with ", ", and the active driver count is taken from the stored
        // position.
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"nome\":\"João\",\"logado\":true,\"foto_id\":1,\"categorias\":[\"Pop\",\"Executivo\"],"
                + "\"posicao\":{\"taxistas_ativos\":\"12\"}}");
        servidor.responder("obter_foto", "{\"success\":true,\"response\":\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\"}");
        MainTaxistaActivity a = abrirComOferta();
        assertEquals("João", texto(a, R.id.txtNomeCondutor));
        assertEquals("Pop, Executivo", texto(a, R.id.txtCategoriasCondutor));
        assertEquals("12", texto(a, R.id.txtQtdMotoristasValue));
        assertEquals("R$ 80,00", texto(a, R.id.txtGanhosPeriodoValue));
        assertEquals("R$ 150,50", texto(a, R.id.txtGanhosValue));
        assertEquals("1h 05min", texto(a, R.id.txtTempoOnlineValue));
        assertEquals("14/12 - 20/12", texto(a, R.id.txtPeriodoDia));
        // The weekly chart has one bar per day, seven in all.
        assertEquals(7, ((BarChart) a.findViewById(R.id.chartResumo)).getBarData().getDataSet().getEntries().size());
        esperar(() -> ((android.widget.ImageView) a.findViewById(R.id.imgFotoCondutor)).getDrawable() instanceof RoundedBitmapDrawable);
        // The first statistics request asks for the current week.
        assertTrue(servidor.pedidos("estatisticas").get(0).contains("\"periodo\":\"ESTA_SEMANA\""));
    }

    @Test
    public void primeiraConsultaRepeteEm10sQuandoFalha() {
        // An empty answer makes the first ride-details query fail with a 500. A toast then
        // announces a retry in 10 s.
        servidor.responder("detalhes_corrida", "");
        Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 10 s"));
        servidor.responder("detalhes_corrida", "{\"success\":true}");
        // Moving the main looper clock 10 s ahead fires the retry, which now gets a success and
        // counts as the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        esperar(() -> servidor.pedidos("detalhes_corrida").size() == 2);
    }

    @Test
    public void setasNavegamPeriodosComCacheEPontasApagadas() {
        MainTaxistaActivity a = abrirMain();
        View esquerda = a.findViewById(R.id.layPeriodoEsquerda);
        View direita = a.findViewById(R.id.layPeriodoDireita);
        esperar(() -> texto(a, R.id.txtQtdCorridasValue).equals("4"));
        // The screen starts on the week, with its left arrow dimmed to 0.15, so clicking it keeps
        // the week.
        assertEquals(0.15f, esquerda.getAlpha(), 0f);
        esquerda.performClick();
        assertEquals("Esta semana", texto(a, R.id.txtPeriodoTipo));
        direita.performClick();
        // Moving right to the month waits for its label, since the month is fetched from the
        // server.
        esperar(() -> texto(a, R.id.txtPeriodoDia).contains("dezembro"));
        direita.performClick();
        assertEquals("Último mês", texto(a, R.id.txtPeriodoTipo));
        // The last month is the final period, so the right arrow is dimmed.
        assertEquals(0.15f, direita.getAlpha(), 0f);
        esquerda.performClick();
        assertEquals("Este mês", texto(a, R.id.txtPeriodoTipo));
        assertTrue(texto(a, R.id.txtPeriodoDia).contains("dezembro"));
        // Going back to the month uses the cached data, so the month is requested only once.
        assertEquals(1, servidor.pedidos("estatisticas").stream().filter(p -> p.contains("ESTE_MES")).count());
    }

    @Test
    public void ocultarValoresFicaGuardado() {
        abrirMain().findViewById(R.id.btnVisibilidade).performClick();
        MainTaxistaActivity nova = abrirMain();
        // The hidden state persists, so a new screen shows the value in color 0, which is fully
        // transparent.
        assertEquals(0, ((TextView) nova.findViewById(R.id.txtGanhosValue)).getCurrentTextColor());
    }

    @Test
    public void ofertaMostradaEEscondidaAoExpirar() {
        MainTaxistaActivity a = abrirComOferta();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
        assertEquals("Rua A 10 - Centro, Valinhos", texto(a, R.id.corridaEndereco));
        assertEquals("Dinheiro (10% de desconto)", texto(a, R.id.txtPagamento));
        assertEquals("Pop", texto(a, R.id.txtCategoria));
        // The offer shows a "(3)" countdown, and 6 s later the panel is gone.
        assertEquals("(3)", texto(a, R.id.txtCountdown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
    }

    @Test
    public void ofertaGuardadaAbreNaTela() {
        CorridasDisponiveisService.setCorridasDisponiveis(new Gson().fromJson(OFERTA, CorridasDisponiveisObj.class));
        MainTaxistaActivity a = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
        // An offer stored before the screen opens is shown on creation, and the popup slot is
        // emptied.
        assertNull(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista());
    }

    @Test
    public void aceitarPorDeslizeAtribuiCorrida() {
        MainTaxistaActivity a = abrirComOferta();
        ((SeekBar) a.findViewById(R.id.seekAceitar)).setProgress(60);
        esperar(() -> servidor.pedidos("aceitar_corrida").size() == 1 && TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        assertTrue(servidor.pedidos("aceitar_corrida").get(0).contains("\"id\":\"900\""));
        assertEquals(View.GONE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
        assertEquals("900", SolicitacaoSetupObj.carregar(app).getSolicitacao().getId());
        // The accepted event is also marked as rejected, so it is not offered again.
        assertTrue(RejeitarListSetupObj.getInstance().isEventoSolicitacaoIDRejected("e1"));
        assertEquals("Acompanhar corrida", texto(a, R.id.imgMainButton));
    }

    @Test
    public void rejeitarPorDeslizeNaoOfereceDeNovo() {
        MainTaxistaActivity a = abrirComOferta();
        ((SeekBar) a.findViewById(R.id.seekRejeitar)).setProgress(60);
        assertEquals(View.GONE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
        MessageController.getInstance(app).notificationFromPollingArrived(new Gson().fromJson(OFERTA, CorridasDisponiveisObj.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
        assertTrue(servidor.pedidos("aceitar_corrida").isEmpty());
    }

    @Test
    public void descontoMaximoEscolhidoESalvoNoServidor() {
        MainTaxistaActivity a = abrirMain();
        assertEquals("Até 10%", texto(a, R.id.txtPercDescontoMaximo));
        a.findViewById(R.id.layDescontoMaximo).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 in the discount list is 5%. It is sent as `desconto_maximo` 5 and stored for the
        // driver.
        dialogo.getListView().setItemChecked(1, true);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> texto(a, R.id.txtPercDescontoMaximo).equals("Até 5%"));
        assertTrue(servidor.pedidos("salvar_filtros").get(0).contains("\"desconto_maximo\":5"));
        assertEquals(Integer.valueOf(5), TaxiSetupObj.carregar(app).getDesconto_maximo());
    }

    @Test
    public void abrirMapaPelaPreferenciaOuAvisaSemApp() {
        MainTaxistaActivity a = abrirMain();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        // With the maps package installed and preference "2", the intent targets that package.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_map_route", "2").commit();
        a.abrirMapa();
        assertEquals("com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getPackage());
        // From here on, starting an activity that nothing resolves fails. With preference "0", the
        // screen shows the no-map dialog instead.
        shadowOf(app).checkActivities(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_default_map_route", "0").commit();
        a.abrirMapa();
        assertNotNull(dialogo("Nenhum aplicativo de mapa instalado."));
    }

    @Test
    public void abreGanhosCreditosECorridas() {
        MainTaxistaActivity a = abrirMain();
        esperar(() -> texto(a, R.id.txtQtdCorridasValue).equals("4"));
        a.findViewById(R.id.layCreditos).performClick();
        Intent creditos = shadowOf(a).getNextStartedActivity();
        // The credits screen is built from the intent the main screen started, and shows the
        // balance.
        TextView saldo = Robolectric.buildActivity(MeusCreditosActivity.class, creditos).setup().get().findViewById(R.id.txtConteudo);
        assertEquals("R$ 45,00", saldo.getText().toString());
        a.findViewById(R.id.layGanhos).performClick();
        assertEquals(MeusGanhosActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.imgMainButton).performClick();
        assertEquals(CorridasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private MainTaxistaActivity abrirComCorrida(String status) {
        // Answers the ride-details query with the given status, marked as cancelled by the client
        // with the reason "Demorou".
        servidor.responder("detalhes_corrida", "{\"success\":true,\"response\":{\"solicitacao_id\":\"900\",\"status\":\"" + status
                + "\",\"cancelada_pelo_cliente\":true,\"motivo_cancelamento\":\"Demorou\"}}");
        return abrirMain();
    }

    @Test
    public void corridaEmAndamentoNaAbertura() {
        // Status E means a ride is in progress. The main button changes to following the ride, and
        // the driver is not free.
        MainTaxistaActivity a = abrirComCorrida("E");
        assertEquals("Acompanhar corrida", texto(a, R.id.imgMainButton));
        assertFalse(TaxiSetupObj.carregar(app).isLivre());
    }

    @Test
    public void corridaFinalizadaNaAberturaLiberaEAbreCorridas() {
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"logado\":true,\"status\":\"OCUPADO\"}");
        // Status F with a busy driver frees the driver, opens the rides screen and clears the
        // stored status.
        MainTaxistaActivity a = abrirComCorrida("F");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TaxiSetupObj.carregar(app).isLivre());
        assertEquals(CorridasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(SolicitacaoSetupObj.carregar(app).getSolicitacao().getStatusSolicitacao().getStatus());
    }

    @Test
    public void corridaCanceladaPeloClienteMostraMotivo() {
        MainTaxistaActivity a = abrirComCorrida("C");
        // Status C shows the client's reason in a dialog. Confirming it opens the rides screen.
        AlertDialog aviso = dialogo("O passageiro cancelou a corrida. Motivo: Demorou");
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CorridasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mensagemNaoLidaReapresentada() {
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"logado\":true,\"posicao\":{\"mensagem_nao_lida_id\":\"31\",\"ultimo_sequencial\":\"42\",\"conversa_nao_lida_id\":\"7\"}}");
        servidor.responder("lista_mensagens", "{\"success\":true,\"response\":[{\"eu\":true,\"sq\":\"42\",\"tx\":\"Onde está?\",\"au\":\"Central\"}]}");
        abrirMain();
        esperar(() -> notificacao(2) != null);
        // The message request starts one before the last sequence number, so "42" becomes "41" and
        // the last message is fetched again and notified under 2.
        assertTrue(servidor.pedidos("lista_mensagens").get(0).contains("\"ultima\":\"41\""));
        assertEquals("Central: Onde está?", shadowOf(notificacao(2)).getContentText().toString());
    }

    @Test
    public void mensagemNaoLidaComPopupAbreAConversa() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_popup_messages", true).commit();
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"logado\":true,\"posicao\":{\"mensagem_nao_lida_id\":\"31\",\"ultimo_sequencial\":\"42\",\"conversa_nao_lida_id\":\"7\"}}");
        servidor.responder("lista_mensagens", "{\"success\":true,\"response\":[{\"sq\":\"41\",\"tx\":\"Oi\",\"au\":\"Central\"},{\"sq\":\"42\",\"tx\":\"Onde está?\",\"au\":\"Central\"}]}");
        abrirMain();
        shadowOf(Looper.getMainLooper()).idle();
        MensagensActivity chat = Robolectric.buildActivity(MensagensActivity.class, proximaTela()).setup().get();
        ListView lista = chat.findViewById(R.id.lista);
        esperar(() -> lista.getCount() == 2);
        assertEquals("Central: Onde está?", lista.getAdapter().getItem(1));
        // With popups on, the chat is opened instead. Its first request asks for conversation 7
        // from "0", so both messages are listed.
        assertTrue(servidor.pedidos("lista_mensagens").get(0).matches(".*\"conversa_id\":\"7\".*\"ultima\":\"0\".*"));
    }

    @Test
    public void corridasPendentesAbremAbaPendentes() {
        MainTaxistaActivity a = abrirMain();
        // Even an empty pending list opens the rides screen on the pending tab.
        a.notificationCallback(new Gson().fromJson("{\"success\":true,\"response\":[]}", CorridasPendentesObj.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent aba = shadowOf(a).getNextStartedActivity();
        assertEquals(TipoCorridaEnum.PENDENTES.getID(), aba.getIntExtra("mostrar_aba_padrao", -1));
    }

    @Test
    public void voltarLevaParaInicio() {
        MainTaxistaActivity a = abrirMain();
        KeyEvent voltar = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(voltar);
        a.dispatchKeyEvent(KeyEvent.changeAction(voltar, KeyEvent.ACTION_UP));
        // Back sends the user to the home screen, and the activity is not finishing.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
    }

    @Test
    public void redirecionaParaAutorizacaoUmaVez() {
        // The redirect flag sends the screen to authorization once and is then cleared.
        MainTaxistaActivity.setRedirectAutorizacao(app, true);
        MainTaxistaActivity a = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        assertEquals(AutorizacaoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.getRedirectAutorizacao());
    }

    @Test
    public void alternarStatusSalvaNoServidorEEncerraContagem() {
        MainTaxistaActivity a = abrirComOferta();
        // Toggling the status sends "O", stores the driver as busy, and within 2 s the offer panel
        // is gone.
        a.findViewById(R.id.tbStatusTaxi).performClick();
        esperar(() -> TaxiSetupObj.carregar(app).getStatus() == StatusTaxiEnum.OCUPADO);
        assertTrue(servidor.pedidos("alterar_status").get(0).contains("\"status\":\"O\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.findViewById(R.id.layAceitarCorrida).getVisibility());
    }

    @Test
    public void pushDeCreditoRecarregaEstatisticas() {
        MainTaxistaActivity a = abrirMain();
        esperar(() -> texto(a, R.id.txtQtdCorridasValue).equals("4"));
        int pedidos = servidor.pedidos("estatisticas").size();
        // A credit push (`pushType` 8) makes the screen request the statistics one more time.
        a.notificationCallback(PushObjFactory.criarPayload(java.util.Map.of("pushType", "8")));
        esperar(() -> servidor.pedidos("estatisticas").size() == pedidos + 1);
    }
}
