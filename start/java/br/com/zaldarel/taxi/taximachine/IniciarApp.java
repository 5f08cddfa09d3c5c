package br.com.zaldarel.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import br.com.zaldarel.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.zaldarel.taxi.taximachine.util.ConfiguracaoTaxistaUtil;

/**
 * The start (README), not a test: Robolectric plays the device. It stores a logged-in driver and
 * the server's address, creates and binds the polling service the app starts, opens the main
 * screen, lets polling and replies run, then prints the screen's texts and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_url_servidor", System.getProperty("servidor", app.getString(R.string.url_servidor))).commit();
        app.getSharedPreferences("SETUP_OBJ", Context.MODE_PRIVATE).edit()
                .putString("TaxiSetupObj", "{\"taxistaID\":\"101\",\"nome\":\"João da Silva\",\"foto_id\":1,\"logado\":true,\"categorias\":[\"Executivo\",\"Pop\"]}")
                .putString("FcmConfigObj", "{\"token\":\"token-do-aparelho\"}").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(-22.9056);
        local.setLongitude(-47.0608);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(local);

        // The login's part: the driver's configuration is fetched before the main screen opens.
        ConfiguracaoTaxistaUtil.forceUpdate(app, null);
        rodar(() -> ConfiguracaoTaxistaSetupObj.carregar(app).getSiglaMoeda() != null, 10);

        // The polling service, as the system keeps it running, has polled once before the screen opens.
        ControlPollingService polling = Robolectric.buildService(ControlPollingService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlPollingService.class), polling.onBind(null));
        rodar(() -> TaxiSetupObj.carregar(app).getTaxistasAtivos() != null, 10);
        MainTaxistaActivity tela = Robolectric.buildActivity(MainTaxistaActivity.class).setup().get();
        rodar(() -> false, Integer.getInteger("segundos", 40));

        System.out.println("=== Tela principal ===");
        imprimirTextos(tela.getWindow().getDecorView());
        View raiz = tela.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/tela-principal.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Imagem da tela: target/tela-principal.png");
    }

    /** Lets the app run about in real time until the condition holds or the seconds pass. */
    private static void rodar(java.util.function.BooleanSupplier condicao, int segundos) throws InterruptedException {
        for (int i = 0; i < segundos * 10 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void imprimirTextos(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
