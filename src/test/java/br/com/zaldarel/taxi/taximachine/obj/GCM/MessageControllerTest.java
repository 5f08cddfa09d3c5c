/*
 * Exercises push and polling handling end to end through `MessageController`. A push is handed to
 * `FcmListenerService.onMessageReceived` as a `Bundle` of key/value pairs. Polling is started by
 * binding a real `ControlPollingService`, with its network calls answered by the test server.
 * After each step the main looper is idled, and the test checks the notification posted under a
 * given number, the next screen started, values stored in shared preferences, or the bodies the
 * server received. In these tests, status pushes post under 1, chat and general notices under 2,
 * pending rides under 4, credit operations under 10 and stored alerts under 18.
 */
package br.com.zaldarel.taxi.taximachine.obj.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import br.com.zaldarel.taxi.taximachine.BaseTeste;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.zaldarel.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.zaldarel.taxi.taximachine.taxista.MeusGanhosActivity;
import br.com.zaldarel.taxi.taximachine.taxista.msgs.MensagensActivity;

public class MessageControllerTest extends BaseTeste {

    /** Hands a push with these data pairs to the push receiver, as the push service would. */
    private void push(String... pares) {
        Bundle dados = new Bundle();
        // Even indexes are keys and odd ones are values. An odd number of arguments throws on the
        // missing value.
        for (int i = 0; i < pares.length; i += 2) {
            dados.putString(pares[i], pares[i + 1]);
        }
        // A fresh service is built for each push, so no state carries over inside the listener
        // between pushes.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(dados));
        // Pending main-thread work (notifications, started activities, dialogs) runs here, so the
        // assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts and binds the polling service as the system would, and runs its first tick. */
    private ControlPollingService iniciarPolling() {
        // Flags 0 and start id 1 mimic a plain `startService` call.
        ControlPollingService servico = Robolectric.buildService(ControlPollingService.class).create().startCommand(0, 1).get();
        // Registering the binder for the component makes the controller's `bindService` connect to
        // this instance. Without it, the bind would reach no service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class), servico.onBind(null));
        MessageController.getInstance(app).iniciarServicos();
        shadowOf(Looper.getMainLooper()).idle();
        return servico;
    }

    private String tela(Intent intent) {
        // Throws if the intent has no explicit component.
        return intent.getComponent().getClassName();
    }

    @Test
    public void chatVaiParaTelaDeChatPopupOuNotificacao() {
        // Popups are off by default, so the chat message becomes notification 2, with the text
        // formed as "author: message" from the `au` field of `mensagemWAJson`.
        push("pushType", "17", "message", "Oi", "conversaId", "7", "mensagemWAJson", "{\"sq\":\"3\",\"au\":\"Central\"}");
        assertEquals("Central: Oi", shadowOf(notificacao(2)).getContentText().toString());

        // `commit` writes synchronously, so the next push already sees popups turned on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_popup_messages", true).commit();
        push("pushType", "17", "message", "Tudo bem?", "mensagemWAJson", "{\"au\":\"Central\"}");
        Intent chat = proximaTela();
        assertEquals(MensagensActivity.class.getName(), tela(chat));

        // Once the chat screen is open, a new message is added to its list at position 1, and no
        // further screen is started.
        MensagensActivity aberta = Robolectric.buildActivity(MensagensActivity.class, chat).setup().get();
        push("pushType", "17", "message", "Chegou?", "mensagemWAJson", "{\"au\":\"Central\"}");
        ListView lista = aberta.findViewById(R.id.lista);
        assertEquals("Central: Chegou?", lista.getAdapter().getItem(1));
        assertNull(proximaTela());
    }

    @Test
    public void chatComMotoristaDeslogadoSempreNotifica() {
        // With the driver stored as logged out, the popup setting is ignored and a notification is
        // posted instead of a screen.
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"logado\":false}");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_popup_messages", true).commit();
        push("pushType", "17", "message", "Oi", "mensagemWAJson", "{\"au\":\"Central\"}");
        assertNotNull(notificacao(2));
        assertNull(proximaTela());
    }

    @Test
    public void pushDeStatusENotificacaoEPontoDeApoio() {
        // A status push with status G posts nothing, while status C posts the cancellation under
        // 1. `tipoEvento` 2 is a general notice under 2.
        push("pushType", "1", "tipoEvento", "1", "status", "G", "message", "Nova corrida");
        assertNull(notificacao(1));
        push("pushType", "1", "tipoEvento", "1", "status", "C", "message", "Corrida cancelada");
        assertEquals("Corrida cancelada", shadowOf(notificacao(1)).getContentText().toString());
        push("pushType", "1", "tipoEvento", "2", "message", "Aviso geral");
        assertEquals("Aviso geral", shadowOf(notificacao(2)).getContentText().toString());

        // `pushType` 2 stores the support point and queue position as JSON strings in
        // `UltimaPosicaoSetupObj`. A later push with `saida` "true" resets the point to an empty
        // string.
        push("pushType", "2", "pontoApoio", "Rodoviária", "posicaoFila", "3");
        String estado = app.getSharedPreferences("SETUP_OBJ", Context.MODE_PRIVATE).getString("UltimaPosicaoSetupObj", "");
        assertTrue(estado.contains("\"pontoApoio\":\"Rodoviária\"") && estado.contains("\"posicaoFilaPA\":\"3\""));
        push("pushType", "2", "saida", "true");
        estado = app.getSharedPreferences("SETUP_OBJ", Context.MODE_PRIVATE).getString("UltimaPosicaoSetupObj", "");
        assertTrue(estado.contains("\"pontoApoio\":\"\""));
    }

    @Test
    public void pushDeStatusNaoNotificaComTelaDeStatusAberta() {
        // With the main screen in front, the status change is not notified.
        Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        push("pushType", "1", "tipoEvento", "1", "status", "C", "message", "Corrida cancelada");
        assertNull(notificacao(1));
    }

    @Test
    public void corridasDoPollingAbremTelaPrincipalComMotoristaLivre() {
        // Polling returns one available ride. The driver is free by default, so the main screen is
        // opened over a cleared task, and a position report with status L follows.
        servidor.responder("corridas_disponiveis", "{\"success\":true,\"response\":{\"disponiveis\":[{\"id\":\"900\"}]}}");
        iniciarPolling();
        esperar(() -> CorridasDisponiveisService.getCorridaDisponivelPopupTaxista() != null);
        Intent principal = proximaTela();
        assertEquals(MainTaxistaActivity.class.getName(), tela(principal));
        assertTrue((principal.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        esperar(() -> servidor.pedidos("posicao").size() == 1);
        assertTrue(servidor.pedidos("posicao").get(0).contains("\"status\":\"L\""));
    }

    @Test
    public void statusCanceladoDoPollingTrazTelaPrincipal() {
        // A ride stored in status E makes the poll query `status_corrida` with its id. The answer
        // C marks the ride as cancelled by the client with a reason.
        guardar("SolicitacaoSetupObj", "{\"solicitacao\":{\"id\":\"900\",\"statusSolicitacao\":{\"status\":\"E\"}}}");
        servidor.responder("status_corrida", "{\"success\":true,\"response\":{\"statusSolicitacao_status\":\"C\",\"cancelada_pelo_cliente\":true,\"motivo_cancelamento\":\"Demorou\"}}");
        iniciarPolling();
        esperar(() -> "C".equals(SolicitacaoSetupObj.carregar(app).getSolicitacao().getStatusSolicitacao().getStatus()));
        assertTrue(servidor.pedidos("status_corrida").get(0).contains("\"solicitacao_id\":\"900\""));
        assertEquals("Demorou", SolicitacaoSetupObj.carregar(app).getMotivoCancelamento().getMotivoCorreto());
        assertEquals(MainTaxistaActivity.class.getName(), tela(proximaTela()));
        // No query for available rides has been made while a ride is stored.
        assertTrue(servidor.pedidos("corridas_disponiveis").isEmpty());
    }

    @Test
    public void servicosIniciamEParamComWakeLockESairVaiParaLogin() {
        // Starting the services takes a wake lock and starts the polling service. `sairApp`
        // releases the lock, stops the service and opens login over a cleared task.
        MessageController mc = MessageController.getInstance(app);
        mc.iniciarServicos();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ControlPollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        mc.sairApp();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ControlPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent login = proximaTela();
        assertEquals(LoginTaxistaActivity.class.getName(), tela(login));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void pedidoDeLogEnviaTrajetoGravado() {
        guardar("SolicitacaoSetupObj", "{\"solicitacao\":{\"id\":\"900\",\"statusSolicitacao\":{\"status\":\"E\"}}}");
        // The simulated GPS fix, together with the granted permission and the ride in status E,
        // lets a track be recorded for ride 900.
        android.location.Location local = new android.location.Location("gps");
        local.setLatitude(-22.9);
        local.setLongitude(-47.06);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        servidor.responder("status_corrida", "{\"success\":true,\"response\":{\"statusSolicitacao_status\":\"E\"}}");
        iniciarPolling();
        esperar(() -> br.com.zaldarel.taxi.taximachine.util.location.TrajetoManager.getInstance(app).getLogCorrida("900") != null);
        // `pushType` 3 asks for the recorded log of that ride to be sent.
        push("pushType", "3", "solicitacaoId", "900");
        esperar(() -> servidor.pedidos("log_corrida").size() == 1);
        String log = servidor.pedidos("log_corrida").get(0);
        assertTrue(log.contains("trkpt lat\\u003d\\\"-22.9\\\" lon\\u003d\\\"-47.06\\\""));
        assertTrue(log.contains("status E"));
    }

    @Test
    public void configuracaoAtualizadaPorPush() {
        servidor.responder("configuracao", "{\"success\":true,\"response\":{\"siglaMoeda\":\"US$\",\"tempo_espera\":20}}");
        // `pushType` 4 makes the app download the configuration again and store it.
        push("pushType", "4");
        esperar(() -> "US$".equals(br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaMoeda()));
        assertEquals(Integer.valueOf(20), br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj.carregar(app).getTempo_espera());
    }

    @Test
    public void alertaGuardadoNotificadoEMostradoNaProximaTela() {
        // With the driver logged out, the alert is notified under 18 and kept in
        // `PUSH_MESSAGE_KEY`. The next screen opened shows it as a dialog and clears the key.
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"logado\":false}");
        push("pushType", "5", "message", "Manutenção às 22h");
        assertEquals("Manutenção às 22h", shadowOf(notificacao(18)).getContentText().toString());
        Robolectric.buildActivity(MeusGanhosActivity.class).setup();
        assertNotNull(dialogo("Manutenção às 22h"));
        assertNull(app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString("PUSH_MESSAGE_KEY", null));
    }

    @Test
    public void alertaComMotoristaLogadoAbreDialogoOuTelaPrincipal() {
        // With the driver logged in and popups on, the alert opens the main screen with a boolean
        // extra. When the main screen is already open, the alert is shown there as a dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_popup_messages", true).commit();
        push("pushType", "5", "message", "Chuva forte");
        Intent principal = proximaTela();
        assertTrue(principal.getBooleanExtra("br.com.zaldarel.taximachine.MainTaxistaActivity", false));

        Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        push("pushType", "5", "message", "Trânsito lento");
        assertNotNull(dialogo("Trânsito lento"));
    }

    @Test
    public void pingConfirmadoAoServidor() {
        // `pushType` 6 is answered through `retornar_ping`, with `tipoEvento` echoed back as
        // `pushId`.
        push("pushType", "6", "tipoEvento", "55");
        esperar(() -> servidor.pedidos("retornar_ping").size() == 1);
        assertTrue(servidor.pedidos("retornar_ping").get(0).contains("\"pushId\":\"55\""));
    }

    @Test
    public void corridaDisponivelPorPushConsultaNaHora() {
        iniciarPolling();
        // The first tick makes one query for available rides. `pushType` 7 triggers a second one
        // right away, without waiting for the next tick.
        esperar(() -> servidor.pedidos("corridas_disponiveis").size() == 1);
        push("pushType", "7");
        esperar(() -> servidor.pedidos("corridas_disponiveis").size() == 2);
    }

    @Test
    public void operacaoDeCreditoMostraDialogoOuNotificacao() {
        iniciarPolling();
        // `pushType` 8 with `tipoEvento` 2 is a withdrawal and 1 is a deposit. The value is shown
        // in reais with a decimal comma, so "25.5" reads "R$ 25,50".
        push("pushType", "8", "tipoEvento", "2", "valor", "10");
        assertEquals("Foi realizado um saque de R$ 10,00.", shadowOf(notificacao(10)).getContentText().toString());
        // A paused rides screen still gets a notification. Only with the main screen open does the
        // operation become a dialog titled "Saque".
        Robolectric.buildActivity(br.com.zaldarel.taxi.taximachine.taxista.CorridasActivity.class).setup().pause();
        push("pushType", "8", "tipoEvento", "1", "valor", "25.5");
        assertEquals("Foram adicionados R$ 25,50 aos seus créditos.", shadowOf(notificacao(10)).getContentText().toString());

        Robolectric.buildActivity(MainTaxistaActivity.class).setup();
        push("pushType", "8", "tipoEvento", "2", "valor", "10");
        assertEquals("Saque", shadowOf(dialogo("Foi realizado um saque de R$ 10,00.")).getTitle().toString());
    }

    @Test
    public void pendentesNovasNotificamSemTelaESomemQuandoAcabam() {
        // A new pending ride posts notification 4 on the first tick.
        servidor.responder("corridas_pendentes", "{\"success\":true,\"response\":[{\"id\":\"950\"}]}");
        ControlPollingService servico = iniciarPolling();
        esperar(() -> notificacao(4) != null);
        servidor.responder("corridas_pendentes", "{\"success\":true,\"response\":[]}");
        // Forces an immediate tick. The empty pending list then removes notification 4.
        servico.callServiceSolicitacaoNow();
        esperar(() -> notificacao(4) == null);
    }

    @Test
    public void novoTokenGuardadoERepassado() {
        // A one-slot array lets the lambda store the payload, since captured locals must be
        // effectively final. The receiver returns true for any non-null payload.
        Object[] recebido = new Object[1];
        MessageController.getInstance(app).addClientReceiver(payload -> (recebido[0] = payload) != null);
        // The new token is both stored in `FcmConfigObj` and passed to each registered client
        // receiver.
        Robolectric.buildService(FcmListenerService.class).create().get().onNewToken("novo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("novo", FcmConfigObj.carregar(app).getToken());
        assertEquals("novo", recebido[0]);
    }

    @Test
    public void removerUmClienteMantemOsOutros() {
        MessageController mc = MessageController.getInstance(app);
        Object[] recebido = new Object[1];
        IMessageReceiver outro = payload -> false;
        mc.addClientReceiver(payload -> (recebido[0] = payload) != null);
        mc.addClientReceiver(outro);
        // Removing one receiver must leave the other registered, so the token still reaches it.
        mc.removeClientReceiver(outro);
        mc.newFcmTokenArrived("t");
        assertEquals("t", recebido[0]);
    }
}
