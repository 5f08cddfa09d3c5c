package br.com.zaldarel.taxi.taximachine.taxista.msgs;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zaldarel.taxi.taximachine.BaseFragmentActivity;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.zaldarel.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.zaldarel.taxi.taximachine.obj.json.Conversa;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * The chat: the message of the conversation it was opened with, then each chat message pushed
 * while it is open.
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
        Conversa conversa = (Conversa) getIntent().getSerializableExtra("br.com.zaldarel.taximachine");
        if (conversa != null) {
            mostrarMensagem(conversa.getAutor(), conversa.getTexto());
        }
    }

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
            return true;
        }
        return false;
    }
}
