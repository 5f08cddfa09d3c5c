/*
 * Keeps per-ride text files in a trajetos folder under the app's files directory: the .pts file
 * holds one "latitude;longitude;time" line per point and the .log file holds timestamped log
 * lines. Writers append one line at a time; getCorridaGPX and getLogCorrida read the whole file
 * back and rebuild it as GPX or joined text. Files are never deleted here, so lines accumulate
 * across calls for the same id.
 */
package br.com.zaldarel.taxi.taximachine.util.location;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import br.com.zaldarel.taxi.taximachine.util.CrashUtil;

/**
 * Records each ride's route points and log lines in the app's files, to send when the server asks.
 */
public class TrajetoManager {
    private final File pasta;

    private TrajetoManager(Context context) {
        // Only the path is set; the folder is created on the first write.
        pasta = new File(context.getFilesDir(), "trajetos");
    }

    public static TrajetoManager getInstance(Context context) {
        return new TrajetoManager(context);
    }

    public void adicionarPonto(String solicitacaoId, Location local) {
        // The time is Location.getTime, milliseconds since the epoch, which getCorridaGPX turns
        // back into a date.
        escrever(solicitacaoId + ".pts", local.getLatitude() + ";" + local.getLongitude() + ";" + local.getTime());
    }

    public void adicionarLog(String solicitacaoId, String texto) {
        // The timestamp is in UTC, from formatoData.
        escrever(solicitacaoId + ".log", formatoData("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + texto);
    }

    /**
     * The ride's route as GPX text; null when no point was recorded.
     */
    public String getCorridaGPX(String solicitacaoId) {
        List<String> pontos = ler(solicitacaoId + ".pts");
        if (pontos.isEmpty()) {
            return null;
        }
        // The literal Z matches the UTC zone formatoData sets.
        SimpleDateFormat iso = formatoData("yyyy-MM-dd'T'HH:mm:ss'Z'");
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"taximachine\">\n<trk><name>")
                .append(solicitacaoId).append("</name><trkseg>\n");
        for (String ponto : pontos) {
            // Fields are read by position: latitude, longitude, then time.
            String[] campos = ponto.split(";");
            gpx.append("<trkpt lat=\"").append(campos[0]).append("\" lon=\"").append(campos[1]).append("\"><time>")
                    .append(iso.format(new Date(Long.parseLong(campos[2])))).append("</time></trkpt>\n");
        }
        return gpx.append("</trkseg></trk>\n</gpx>\n").toString();
    }

    /**
     * The ride's log lines; null when none was recorded.
     */
    public String getLogCorrida(String solicitacaoId) {
        List<String> linhas = ler(solicitacaoId + ".log");
        // Lines are joined without a trailing newline.
        return linhas.isEmpty() ? null : String.join("\n", linhas);
    }

    private static SimpleDateFormat formatoData(String formato) {
        // Locale.US keeps ASCII digits whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /**
     * Synchronized on this instance, so writes through the same instance do not interleave.
     */
    private synchronized void escrever(String arquivo, String linha) {
        // Creates the folder when missing; does nothing when it exists.
        pasta.mkdirs();
        // Append mode keeps earlier lines; a failed write is logged and the line is lost.
        try (FileWriter writer = new FileWriter(new File(pasta, arquivo), true)) {
            writer.write(linha + "\n");
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
    }

    private List<String> ler(String arquivo) {
        List<String> linhas = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(pasta, arquivo)))) {
            for (String linha = reader.readLine(); linha != null; linha = reader.readLine()) {
                linhas.add(linha);
            }
        } catch (IOException e) {
            // no file yet: nothing recorded
        }
        // A read error midway returns the lines read so far.
        return linhas;
    }
}
