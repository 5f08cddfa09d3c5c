/*
 * Static helpers shared across the app: blank-text checks, notifications that open the main
 * screen, notice and choice dialogs, pt-BR formatting of money, durations and dates,
 * installed-package and vehicle-type checks, and analytics events. Every notification goes through
 * notificar and every notice dialog through showMessageAvisoNovo, so their shared settings live in
 * one place.
 */
package br.com.zaldarel.taxi.taximachine.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;
import br.com.zaldarel.taxi.taximachine.taxista.MainTaxistaActivity;

public class Util {
    /**
     * Notification channel every notification here is posted on.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "taximachine";
    /**
     * Fixes comma decimals, dot grouping and Portuguese month names whatever the device language.
     */
    private static final Locale LOCALE = new Locale("pt", "BR");
    /**
     * Fixed id, so each status call replaces the previous status notification.
     */
    private static final int NOTIFICACAO_STATUS = 3;

    public static boolean ehVazio(String texto) {
        // Whitespace-only text counts as empty too.
        return texto == null || texto.trim().isEmpty();
    }

    public static void dlog(String texto) {
        Log.d("TaxiMachine", texto);
    }

    public static void showNotification(Context context, String mensagem, int id) {
        // Uses the app name as the title.
        showNotification(context, context.getString(R.string.app_name), mensagem, id);
    }

    /**
     * Posts a notification that opens the main screen; a later one with the same id replaces it.
     */
    public static void showNotification(Context context, String titulo, String mensagem, int id) {
        notificar(context, titulo, mensagem, id, false);
    }

    /**
     * Keeps the taxi's status in an ongoing notification.
     */
    public static void showIconStatusBar(Context context, String texto) {
        notificar(context, context.getString(R.string.app_name), texto, NOTIFICACAO_STATUS, true);
    }

    private static void notificar(Context context, String titulo, String mensagem, int id, boolean fixa) {
        Intent intent = new Intent(context, MainTaxistaActivity.class);
        // The id is also the request code, so each notification id has its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes one that already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // An ongoing notification cannot be swiped away and stays after a tap; any other one is
        // removed when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(getIconeVeiculo(context))
                .setContentTitle(titulo)
                .setContentText(mensagem)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(fixa)
                .setAutoCancel(!fixa)
                .setContentIntent(contentIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    public static int getIconeVeiculo(Context context) {
        // The executive flag is checked first, so it wins when both are true; with neither, the
        // taxi icon is used.
        if (isTaxiExecutivo(context)) {
            return R.drawable.ic_carro_white_24;
        } else if (isMotoTaxi(context)) {
            return R.drawable.ic_moto_machine_white_24;
        }
        return R.drawable.ic_taxi_white_24;
    }

    public static void showMessageAviso(Context context, String mensagem) {
        showMessageAviso(context, mensagem, null);
    }

    public static void showMessageAviso(Context context, int mensagem) {
        showMessageAviso(context, context.getString(mensagem), null);
    }

    /**
     * A notice with an OK button; the callback runs when it is dismissed.
     */
    public static void showMessageAviso(Context context, String mensagem, ICallback callback) {
        // The title is the aviso string and the icon id is 0, which shows no icon.
        showMessageAvisoNovo(context, context.getString(R.string.aviso), 0, mensagem, callback);
    }

    public static void showMessageAvisoNovo(Context context, String titulo, int icone, String mensagem, ICallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setIcon(icone)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .create();
        // The dismiss listener runs whether the dialog closes by OK, back or a touch outside, and
        // passes null for both arguments; the OK button itself only dismisses.
        if (callback != null) {
            dialog.setOnDismissListener(d -> callback.callback(null, null));
        }
        dialog.show();
    }

    /**
     * A single-choice list; the listener runs when the choice is confirmed.
     */
    public static void showSingleChoiceDialog(Context context, String titulo, String[] itens, int selecionado, DialogInterface.OnClickListener aoConfirmar) {
        // The list has no click listener, so a tap only moves the check; the listener gets the OK
        // button's which value, so the chosen index must be read from the dialog's list view.
        // Cancel closes without calling it.
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setSingleChoiceItems(itens, selecionado, null)
                .setPositiveButton(R.string.ok, aoConfirmar)
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    public static String formatarMoeda(Float valor, String sigla) {
        // A null Float becomes a null Double, giving the empty text.
        return formatarMoeda(valor != null ? valor.doubleValue() : null, sigla);
    }

    /**
     * For example 12.5 with "R$" gives "R$ 12,50"; no value gives an empty text.
     */
    public static String formatarMoeda(Double valor, String sigla) {
        if (valor == null) {
            return "";
        }
        // Two decimals with grouping: 1234.5 gives "1.234,50".
        String numero = String.format(LOCALE, "%,.2f", valor);
        // A blank sigla returns the number alone.
        return ehVazio(sigla) ? numero : sigla + " " + numero;
    }

    /**
     * The payment label of an offer: the payment type, the company of a billed ride and the
     * discount, e.g. "Faturado - Acme (10% de desconto)".
     */
    public static String formatTipoPagamento(String tipo, String empresa, Integer percDesconto, Context context) {
        String label;
        if ("D".equals(tipo)) {
            label = context.getString(R.string.pagamento_dinheiro);
        } else if ("C".equals(tipo)) {
            label = context.getString(R.string.pagamento_cartao);
        } else if ("F".equals(tipo)) {
            label = context.getString(R.string.pagamento_faturado);
        } else {
            // Any other type, including null, gives an empty text even when a company or discount
            // is given.
            return "";
        }
        if (!ehVazio(empresa)) {
            // The company is trimmed; a blank one is left out.
            label += " - " + empresa.trim();
        }
        // A null or zero discount is left out.
        if (percDesconto != null && percDesconto > 0) {
            label += " " + context.getString(R.string.pagamento_desconto, percDesconto);
        }
        return label;
    }

    /**
     * Seconds as "1h 05min", or "5min" under an hour.
     */
    public static String formataTempo(Context context, String segundos) {
        // Throws NumberFormatException for null or non-numeric text. For 3900: 3900 / 3600 is 1
        // hour, 3900 % 3600 is 300, and 300 / 60 is 5 minutes; seconds beyond whole minutes are
        // dropped.
        long total = Long.parseLong(segundos);
        long horas = total / 3600;
        long minutos = (total % 3600) / 60;
        return horas > 0 ? context.getString(R.string.tempo_horas, horas, minutos) : context.getString(R.string.tempo_minutos, minutos);
    }

    /**
     * "HH:mm" of a "yyyy-MM-dd HH:mm:ss" date; empty when it cannot be read.
     */
    public static String getHoraFormatada(String dataHora) {
        Date data = getDateFromString(dataHora, "yyyy-MM-dd HH:mm:ss");
        return data != null ? new SimpleDateFormat("HH:mm", LOCALE).format(data) : "";
    }

    /**
     * "dezembro de 2026" of a "yyyy-MM-dd" date.
     */
    public static String getDataMesExtenso(String data) {
        // Blank or unreadable text gives an empty result.
        Date date = getDateFromString(data, "yyyy-MM-dd");
        return date != null ? new SimpleDateFormat("MMMM 'de' yyyy", LOCALE).format(date) : "";
    }

    /**
     * "14/12" of a "yyyy-MM-dd" date.
     */
    public static String getDataFormatadaAbrev(String data) {
        Date date = getDateFromString(data, "yyyy-MM-dd");
        // Same empty fallback as getDataMesExtenso.
        return date != null ? new SimpleDateFormat("dd/MM", LOCALE).format(date) : "";
    }

    /**
     * Returns null for blank text or a parse failure. A new formatter is built per call and parses
     * in the device's default time zone; parse may stop before the end of the text, so trailing
     * characters do not cause a failure.
     */
    public static Date getDateFromString(String data, String formato) {
        if (ehVazio(data)) {
            return null;
        }
        try {
            return new SimpleDateFormat(formato, LOCALE).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromBlob(byte[] bytes) {
        // BitmapFactory returns null for bytes it cannot decode; a null array throws.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isMapsInstalled(Context context) {
        return isInstalado(context, "com.google.android.apps.maps");
    }

    public static boolean isWazeInstalled(Context context) {
        return isInstalado(context, "com.waze");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not found, which becomes false.
     */
    private static boolean isInstalado(Context context, String pacote) {
        try {
            context.getPackageManager().getPackageInfo(pacote, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTaxiExecutivo(Context context) {
        // Both flags come from boolean resources, so they are fixed by the resource configuration
        // the app is built with.
        return context.getResources().getBoolean(R.bool.taxi_executivo);
    }

    public static boolean isMotoTaxi(Context context) {
        return context.getResources().getBoolean(R.bool.moto_taxi);
    }

    public static void logGAEvent(Tracker tracker, String categoria, String acao, String label, Long valor) {
        // Each argument goes under its own key; the value key is added only when valor is given.
        Map<String, String> evento = new HashMap<>();
        evento.put("&t", "event");
        evento.put("&ec", categoria);
        evento.put("&ea", acao);
        evento.put("&el", label);
        if (valor != null) {
            evento.put("&ev", String.valueOf(valor));
        }
        tracker.send(evento);
    }
}
