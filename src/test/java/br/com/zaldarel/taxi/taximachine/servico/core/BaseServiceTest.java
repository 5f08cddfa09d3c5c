/*
 * Tests `BaseService` against the local server by sending a position report and capturing its
 * callback. Each test sets the server's answer, sends, and waits until the callback has stored the
 * error, the parsed response and the thread it ran on. This covers a normal answer, an unreachable
 * server, validation errors and a forced retry after a failed attempt.
 */
package br.com.zaldarel.taxi.taximachine.servico.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import br.com.zaldarel.taxi.taximachine.BaseTeste;
import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.obj.json.TaxiPosicaoObj;

public class BaseServiceTest extends BaseTeste {
    /**
     * Slot 0 holds the error, slot 1 the response and slot 2 the callback thread. A non-null slot
     * 2 means the callback has run.
     */
    private final Object[] resultado = new Object[3];

    private void enviar(boolean forcarNovaTentativa) {
        BaseService service = new BaseService(app, "posicao", TaxiPosicaoObj.class, (erro, response) -> {
            resultado[0] = erro;
            resultado[1] = response;
            resultado[2] = Thread.currentThread();
        });
        service.setForceRetry(forcarNovaTentativa);
        service.enviar(new TaxiPosicaoObj());
        esperar(() -> resultado[2] != null);
    }

    @Test
    public void respostaInterpretadaEEntregueNaThreadPrincipal() {
        servidor.responder("posicao", "{\"success\":true,\"response\":{\"taxistas_ativos\":\"5\"}}");
        enviar(false);
        assertNull(resultado[0]);
        assertEquals("5", ((TaxiPosicaoObj) resultado[1]).getResponse().getTaxistas_ativos());
        // The callback is delivered on the main looper thread.
        assertSame(Looper.getMainLooper().getThread(), resultado[2]);
    }

    @Test
    public void servidorForaDaErroSemResposta() {
        // With the server stopped, the connection fails and only the connection message arrives,
        // with no response.
        servidor.parar();
        enviar(false);
        assertEquals("Não foi possível falar com o servidor. Verifique sua conexão.", resultado[0]);
        assertNull(resultado[1]);
    }

    @Test
    public void erroDeValidacaoVemComSuaMensagem() {
        // The message of the first validation error becomes the error text, and the parsed body is
        // still delivered.
        servidor.responder("posicao", "{\"success\":false,\"validationErrors\":[{\"message\":\"Status inválido.\"}]}");
        enviar(false);
        assertEquals("Status inválido.", resultado[0]);
        assertEquals("Status inválido.", ((DefaultObj) resultado[1]).getValidationErrors()[0].getMessage());
    }

    @Test
    public void novaTentativaForcadaAteOServidorResponder() {
        AtomicInteger tentativas = new AtomicInteger();
        // The first attempt gets an empty body, which the server sends as a 500. The retry then
        // succeeds, making two attempts in all.
        servidor.respostas.put("posicao", corpo -> tentativas.incrementAndGet() == 1 ? "" : "{\"success\":true}");
        enviar(true);
        assertNull(resultado[0]);
        assertTrue(((DefaultObj) resultado[1]).isSuccess());
        assertEquals(2, tentativas.get());
    }
}
