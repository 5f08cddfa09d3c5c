/*
 * Base for Robolectric tests of the driver app. Before each test it clears static state left by
 * earlier tests, starts a ServidorTeste and points the server-url preference at it, and stores a
 * logged-in driver, a token and a configuration as setup JSON; after each test it stops the
 * server. Helpers open the main screen and read started screens, notifications and dialogs, and
 * esperar spins the main looper until a condition holds.
 */
package br.com.zaldarel.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.taxista.MainTaxistaActivity;

/** Each test starts from a fresh process state, a logged-in driver and a local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTeste {
    /**
     * Reply template for the estatisticas request; its one %s is filled with the periodo the
     * request sent.
     */
    protected static final String ESTATISTICAS = "{\"success\":true,\"periodo\":\"%s\",\"response\":{\"quantidade_corridas\":4,"
            + "\"periodoInicio\":\"2026-12-14\",\"periodoFim\":\"2026-12-20\",\"saldoGanhos\":150.5,\"saldoCreditos\":45.0,"
            + "\"saldoGanhosPeriodo\":80.0,\"minutos_trabalhados\":65.0,\"media_avaliacoes\":4.5,\"resumo\":["
            + "{\"data\":\"2026-12-14\",\"valor\":20.0},{\"data\":\"2026-12-15\",\"valor\":0},{\"data\":\"2026-12-16\",\"valor\":30.0},"
            + "{\"data\":\"2026-12-17\",\"valor\":0},{\"data\":\"2026-12-18\",\"valor\":30.0},{\"data\":\"2026-12-19\",\"valor\":0},{\"data\":\"2026-12-20\",\"valor\":0}]}}";
    protected Application app;
    protected ServidorTeste servidor;

    @Before
    public void prepararBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static fields by reflection so no instance or lock carries over between
        // tests.
        zerar(MessageController.class, "instance");
        zerar(MessageController.class, "powerLockStatic");
        CorridasDisponiveisService.setCorridasDisponiveis(null);
        MainTaxistaActivity.recontextualizacao = true;
        servidor = new ServidorTeste();
        // Parses the request body as a map with Gson and echoes its periodo into the reply.
        servidor.respostas.put("estatisticas", corpo -> String.format(ESTATISTICAS, new Gson().fromJson(corpo, Map.class).get("periodo")));
        // commit writes synchronously, so the values are stored before any screen starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_url_servidor", servidor.url()).commit();
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"nome\":\"João\",\"logado\":true,\"categorias\":[\"Pop\",\"Executivo\"]}");
        guardar("FcmConfigObj", "{\"token\":\"tk\"}");
        guardar("ConfiguracaoTaxistaSetupObj", "{\"siglaMoeda\":\"R$\",\"tempo_espera\":3,\"permite_escolher_desconto_maximo\":true,\"lista_desconto\":[0,5,10],\"exibe_taxistas_online\":true}");
    }

    @After
    public void pararBase() {
        servidor.parar();
    }

    /** Opens the main screen and waits for its first server check. */
    protected MainTaxistaActivity abrirMain() {
        // setup drives the activity through create, start and resume; esperar fails after five
        // seconds if the button never becomes clickable.
        MainTaxistaActivity a = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        esperar(() -> a.findViewById(R.id.imgMainButton).isClickable());
        return a;
    }

    /** The next screen the app started, or null. */
    protected Intent proximaTela() {
        // Each call removes the intent it returns, so a second call gives the screen started after
        // it.
        return shadowOf(app).getNextStartedActivity();
    }

    protected Notification notificacao(int id) {
        // Null when no notification with this id is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The dialog on show with this message (progress dialogs may come later). */
    protected static AlertDialog dialogo(String mensagem) {
        // Compares against String.valueOf of the message, so a dialog without a message matches
        // only "null"; the first match wins.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && mensagem.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).findFirst().orElse(null);
    }

    /** Stores a setup object's JSON as the app keeps it. */
    protected void guardar(String classe, String json) {
        // The key is the class's simple name and the value its JSON, in the SETUP_OBJ preferences.
        app.getSharedPreferences("SETUP_OBJ", Context.MODE_PRIVATE).edit().putString(classe, json).commit();
    }

    /**
     * Works only on static fields, since the object passed to set is null.
     */
    protected static void zerar(Class<?> classe, String campo) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (server replies arrive from other threads). */
    protected static void esperar(BooleanSupplier condicao) {
        // Five-second deadline for the condition.
        long fim = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs every task queued on the main looper, so replies posted from server threads are
            // delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still passes.
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não atingida");
            }
            try {
                // Short pause to let worker threads progress before the next pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
