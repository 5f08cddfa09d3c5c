package br.com.zaldarel.taxi.taximachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.Serializable;

import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.zaldarel.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.servico.core.BaseService;
import br.com.zaldarel.taxi.taximachine.util.Util;

/**
 * A screen that drives the taxi: its status toggle, the main button, accepting a ride, and the
 * background services while the driver is logged in.
 */
public abstract class ServicesControllerActivity extends BaseFragmentActivity {
    protected Handler handler;
    protected SolicitacaoSetupObj solObj;
    protected TaxiSetupObj taxiObj;
    protected FcmConfigObj configObj;
    protected MessageController mc;
    protected boolean loggedOut;
    protected Button imgMainButton;
    protected ToggleButton tbStatusTaxi;
    private TextView txtDistancia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        solObj = SolicitacaoSetupObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        mc = MessageController.getInstance(this);
        setContentView();
        inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        loggedOut = !taxiObj.getLogado();
        if (loggedOut) {
            mc.sairApp();
        } else {
            mc.iniciarServicos();
        }
    }

    protected abstract void setContentView();

    protected void inicializarView() {
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> finish());
        imgMainButton = findViewById(R.id.imgMainButton);
        imgMainButton.setOnClickListener(v -> doMainButtonPressed());
        tbStatusTaxi = findViewById(R.id.tbStatusTaxi);
        tbStatusTaxi.setChecked(!taxiObj.isLivre());
        tbStatusTaxi.setOnClickListener(v -> alterarStatusTaxi(tbStatusTaxi.isChecked() ? StatusTaxiEnum.OCUPADO : StatusTaxiEnum.LIVRE));
        txtDistancia = findViewById(R.id.txtDistancia);
    }

    /**
     * Sends the new status; once the server takes it, it is stored and shown in the status bar.
     * The toggle then shows the stored status.
     */
    private void alterarStatusTaxi(StatusTaxiEnum status) {
        BaseService service = new BaseService(this, "alterar_status", DefaultObj.class, (erro, response) -> {
            if (response != null && ((DefaultObj) response).isSuccess()) {
                taxiObj.setStatus(status);
                taxiObj.salvar(this);
                Util.showIconStatusBar(this, StatusTaxiEnum.getText(status.getData(), this));
            }
            tbStatusTaxi.setChecked(!taxiObj.isLivre());
            onPostAlterarStatusTaxi(erro, response);
        });
        TaxiPosicaoObj obj = new TaxiPosicaoObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getToken());
        obj.setStatus(status.getData());
        service.enviar(obj);
    }

    /**
     * Sends the accept; once the server assigns the ride, it is stored as the accepted ride and
     * the taxi is busy.
     */
    protected void aceitarCorrida(AceitarCorridaObj aceitarCorridaObj) {
        final String corridaId = getCorridaID();
        final String eventoSolicitacaoId = getCorridaEventoSolicitacaoID();
        BaseService service = new BaseService(this, "aceitar_corrida", AceitarCorridaObj.class, (erro, response) -> {
            if (response != null && ((DefaultObj) response).isSuccess()) {
                solObj.registrarAceite(this, corridaId, eventoSolicitacaoId);
                taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
                taxiObj.salvar(this);
            }
            onPostAceitarCorrida(erro, response);
        });
        service.enviar(aceitarCorridaObj);
    }

    protected void setMainButton(StatusMainButtonEnum status) {
        imgMainButton.setText(status.getTexto());
        imgMainButton.setBackgroundColor(getResources().getColor(status.getCor()));
    }

    /**
     * Shows the ride in progress on the main button.
     */
    protected void acompanharSolicitacao() {
        setMainButton(StatusMainButtonEnum.ACOMPANHAR);
    }

    protected void apresentarDistanciaKm(Double distanciaKm) {
        txtDistancia.setText(getString(R.string.distancia_km, distanciaKm));
    }

    /**
     * Whether the driver may leave this screen for the rides list: the taxi is free. Reads stored
     * state, so it may be called before onCreate.
     */
    protected boolean shouldFinishActivity() {
        return TaxiSetupObj.carregar(this).isLivre();
    }

    protected abstract void aceitarCorrida(int aceite);

    protected abstract String getCorridaID();

    protected abstract String getCorridaEventoSolicitacaoID();

    protected abstract void atualizarTaxistasAtivos();

    protected abstract void doMainButtonPressed();

    protected void onPostAlterarStatusTaxi(String erro, Serializable response) {
    }

    protected void onPostAceitarCorrida(String erro, Serializable response) {
    }
}
