/*
 * Runs a local HTTP server on a free loopback port so the tests can stand in for the app's
 * backend. Each request is routed by its path, minus the leading slash, to an action name. Its
 * body is appended to that action's request list, and the answer comes from the function the test
 * registered for that action, or a plain success JSON when none is registered. The tests read
 * `url()` to point the app at the server, set answers with `responder` or `respostas`, and check
 * `pedidos` afterwards.
 */
package br.com.zaldarel.taxi.taximachine;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A local HTTP server for the tests: each action answers with what the test set, and keeps the requests it got. */
public class ServidorTeste {
    private final HttpServer server;
    public final Map<String, Function<String, String>> respostas = new ConcurrentHashMap<>();
    public final Map<String, List<String>> pedidos = new ConcurrentHashMap<>();

    public ServidorTeste() throws Exception {
        // Port 0 asks the system for any free port, so parallel runs do not clash. `url()` reads
        // back the port that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", troca -> {
            // For example, "/posicao" becomes the action "posicao".
            String acao = troca.getRequestURI().getPath().substring(1);
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is recorded before the answer is built, so a request that is answered with
            // an error still counts.
            pedidos.computeIfAbsent(acao, a -> new CopyOnWriteArrayList<>()).add(corpo);
            Function<String, String> resposta = respostas.get(acao);
            byte[] bytes = (resposta != null ? resposta.apply(corpo) : "{\"success\":true}").getBytes(StandardCharsets.UTF_8);
            // An empty answer is sent as a 500 with no body (length -1). Tests use this to make a
            // request fail.
            troca.sendResponseHeaders(bytes.length == 0 ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(bytes);
            }
        });
        server.start();
    }

    public void responder(String acao, String json) {
        respostas.put(acao, corpo -> json);
    }

    public List<String> pedidos(String acao) {
        // An action that has had no request yet gives an empty immutable list, so size checks work
        // before the first call arrives.
        return pedidos.getOrDefault(acao, List.of());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void parar() {
        server.stop(0);
    }
}
