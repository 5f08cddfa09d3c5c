package br.com.zaldarel.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.taxista.MainTaxistaActivity;

/** Each test starts from a fresh process state, a logged-in driver and a local server. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseTeste {
    protected Application app;
    protected ServidorTeste servidor;

    @Before
    public void prepararBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        zerar(MessageController.class, "instance");
        zerar(MessageController.class, "powerLockStatic");
        CorridasDisponiveisService.setCorridasDisponiveis(null);
        MainTaxistaActivity.recontextualizacao = true;
        servidor = new ServidorTeste();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_url_servidor", servidor.url()).commit();
        guardar("TaxiSetupObj", "{\"taxistaID\":\"101\",\"nome\":\"João\",\"logado\":true,\"categorias\":[\"Pop\",\"Executivo\"]}");
        guardar("FcmConfigObj", "{\"token\":\"tk\"}");
        guardar("ConfiguracaoTaxistaSetupObj", "{\"siglaMoeda\":\"R$\",\"tempo_espera\":3,\"permite_escolher_desconto_maximo\":true,\"lista_desconto\":[0,5,10],\"exibe_taxistas_online\":true}");
    }

    @After
    public void pararBase() {
        servidor.parar();
    }

    /** Stores a setup object's JSON as the app keeps it. */
    protected void guardar(String classe, String json) {
        app.getSharedPreferences("SETUP_OBJ", Context.MODE_PRIVATE).edit().putString(classe, json).commit();
    }

    protected static void zerar(Class<?> classe, String campo) throws Exception {
        Field f = classe.getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (server replies arrive from other threads). */
    protected static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não atingida");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
