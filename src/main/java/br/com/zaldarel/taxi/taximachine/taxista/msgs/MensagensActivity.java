/*
 * Fills a plain list with chat lines from up to two sources. At creation the Conversa extra
 * decides the start: with a conversation id the messages are fetched through
 * ListaMensagensService, without one the extra's own author and text are shown, and with no extra
 * the list starts empty. Pushed payloads then arrive through notificationCallback. Every line
 * passes through mostrarMensagem, which skips blank texts.
 */
package br.com.zaldarel.taxi.taximachine.taxista.msgs;

import android.os.Bundle;

import java.io.Serializable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zaldarel.taxi.taximachine.BaseFragmentActivity;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.zaldarel.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.zaldarel.taxi.taximachine.obj.json.Conversa;
import br.com.zaldarel.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.zaldarel.taxi.taximachine.obj.json.MensagemJson;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;
import br.com.zaldarel.taxi.taximachine.servico.mensageria.ListaMensagensService;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * The chat: the messages of the conversation it was opened with (loaded from the server, or the
 * pushed text when the push names no conversation), then each chat message pushed while it is open.
 */
public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_simples);
        ((TextView) findViewById(R.id.txtTitulo)).setText(R.string.mensagens);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lista)).setAdapter(adapter);
        // A Conversa with a blank id is treated as a single message rather than a conversation to
        // load.
        Conversa conversa = (Conversa) getIntent().getSerializableExtra("br.com.zaldarel.taximachine");
        if (conversa != null && !Util.ehVazio(conversa.getConversaId())) {
            carregarConversa(conversa.getConversaId());
        } else if (conversa != null) {
            mostrarMensagem(conversa.getAutor(), conversa.getTexto());
        }
    }

    private void carregarConversa(String conversaId) {
        ListaMensagensService servico = new ListaMensagensService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable obj) {
                // The error text is ignored; a null or unsuccessful reply adds nothing, and lines
                // are added in the reply's order after anything already shown.
                if (obj != null && ((ListaMensagensObj) obj).isSuccess()) {
                    for (MensagemJson mensagem : ((ListaMensagensObj) obj).getResponse()) {
                        // The au and tx fields of each message go in as the author and text
                        // arguments.
                        mostrarMensagem(mensagem.au, mensagem.tx);
                    }
                }
            }
        });
        ListaMensagensObj requisicao = new ListaMensagensObj();
        requisicao.setConversa_id(conversaId);
        requisicao.setTaxista_id(TaxiSetupObj.carregar(this).getTaxistaID());
        requisicao.setUltima("0");
        servico.enviar(requisicao);
    }

    /**
     * Formats one line: a blank author gives the text alone, otherwise author "Central" and text
     * "Ok" give "Central: Ok"; a blank text adds nothing.
     */
    private void mostrarMensagem(String autor, String texto) {
        if (!Util.ehVazio(texto)) {
            adapter.add(Util.ehVazio(autor) ? texto : autor + ": " + texto);
        }
    }

    @Override
    public boolean notificationCallback(Object payload) {
        if (payload instanceof PushPayloadObj) {
            PushPayloadObj push = (PushPayloadObj) payload;
            mostrarMensagem(push.getMensagemWAJson().au, push.getMessage());
            // Reports the push as handled even when its text is blank and no line is added.
            return true;
        }
        return false;
    }
}
