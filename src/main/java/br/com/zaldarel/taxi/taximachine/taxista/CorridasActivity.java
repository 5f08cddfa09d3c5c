/*
 * Lists ride departure addresses in one of two modes, fixed at creation by an intent extra. In the
 * available mode it shows the rides already held by CorridasDisponiveisTaxiObj. In the pending
 * mode it asks the server and feeds the reply into notificationCallback, the same method that
 * receives polled payloads. Both paths end in mostrarCorridas, which rebuilds the list from
 * scratch.
 */
package br.com.zaldarel.taxi.taximachine.taxista;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zaldarel.taxi.taximachine.BaseFragmentActivity;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.GCM.ISolicitacaoReceiver;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;

/**
 * The rides list: the rides on offer handed over by the main screen, or, with the
 * "mostrar_aba_padrao" extra set to PENDENTES, the driver's pending rides. Polled rides update it.
 */
public class CorridasActivity extends BaseFragmentActivity implements ISolicitacaoReceiver {
    /**
     * Set once in onCreate; decides which payload type notificationCallback accepts.
     */
    private boolean abaPendentes;
    private TextView txtConteudo;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_simples);
        // A missing extra defaults to the available mode, and any id other than PENDENTES also
        // means available.
        abaPendentes = getIntent().getIntExtra("mostrar_aba_padrao", TipoCorridaEnum.DISPONIVEIS.getID()) == TipoCorridaEnum.PENDENTES.getID();
        ((TextView) findViewById(R.id.txtTitulo)).setText(abaPendentes ? R.string.corridas_pendentes : R.string.corridas_disponiveis);
        txtConteudo = findViewById(R.id.txtConteudo);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lista)).setAdapter(adapter);
        if (abaPendentes) {
            CorridasPendentesObj obj = new CorridasPendentesObj();
            obj.setTaxista_id(TaxiSetupObj.carregar(this).getTaxistaID());
            obj.setUser_id(FcmConfigObj.carregar(this).getToken());
            // The error text is dropped; a failed request passes a null response, which
            // notificationCallback rejects, so the list stays empty.
            new BaseService(this, "corridas_pendentes", CorridasPendentesObj.class, (erro, response) -> notificationCallback(response)).enviar(obj);
        } else {
            mostrarCorridas(CorridasDisponiveisTaxiObj.getInstance().getCorridasJson());
        }
    }

    private void mostrarCorridas(CorridasDisponiveisObj.CorridaJson[] corridas) {
        adapter.clear();
        // A null array leaves the list empty, which the line below reports as no rides.
        if (corridas != null) {
            for (CorridasDisponiveisObj.CorridaJson corrida : corridas) {
                adapter.add(corrida.getEndereco_partida());
            }
        }
        // Set after filling so the no-rides text matches the new content; with any ride listed the
        // text is cleared.
        txtConteudo.setText(adapter.isEmpty() ? getString(R.string.nenhuma_corrida) : "");
    }

    @Override
    public boolean notificationCallback(Object payload) {
        // A payload of the other mode's type is ignored, so pushed available rides do not
        // overwrite the pending list.
        if (!abaPendentes && payload instanceof CorridasDisponiveisObj) {
            CorridasDisponiveisObj obj = (CorridasDisponiveisObj) payload;
            // A reply with no response body shows the no-rides text.
            mostrarCorridas(obj.getResponse() != null ? obj.getResponse().getDisponiveis() : null);
            return true;
        } else if (abaPendentes && payload instanceof CorridasPendentesObj) {
            mostrarCorridas(((CorridasPendentesObj) payload).getResponse());
            return true;
        }
        // Returns false for every payload not handled here, including null.
        return false;
    }
}
