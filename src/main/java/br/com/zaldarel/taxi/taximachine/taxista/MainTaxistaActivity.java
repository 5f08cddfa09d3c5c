/*
 * Drives the driver's home screen. It shows a timed offer panel for incoming rides, with
 * slide-to-accept and slide-to-reject controls, alongside earnings, credits, rating and a
 * per-period bar chart loaded from a statistics service. Ride lists arrive through push callbacks
 * and through a cached popup list read in onResume; both go through verificarCorridasDisponiveis
 * into mostrarAceitarCorrida, which starts a one-second countdown on the shared handler. On the
 * first resume after creation, contextualizacaoInicial fetches the current ride from the server,
 * and contextualizarAmbiente then uses the stored request status to mark the driver busy or free
 * or to show a cancellation. Statistics are cached per period, and the money-visibility choice and
 * authorization redirect flag persist in the "SHARED_PREFS" file.
 */
package br.com.zaldarel.taxi.taximachine.taxista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import br.com.zaldarel.taxi.taximachine.CustomApplication;
import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.ServicesControllerActivity;
import br.com.zaldarel.taxi.taximachine.obj.DefaultObj;
import br.com.zaldarel.taxi.taximachine.obj.GCM.IPontoApoioReceiver;
import br.com.zaldarel.taxi.taximachine.obj.GCM.ISolicitacaoReceiver;
import br.com.zaldarel.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.zaldarel.taxi.taximachine.obj.GCM.MessageController;
import br.com.zaldarel.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.zaldarel.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zaldarel.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zaldarel.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zaldarel.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zaldarel.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.zaldarel.taxi.taximachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.zaldarel.taxi.taximachine.obj.json.EstatisticasObj;
import br.com.zaldarel.taxi.taximachine.obj.json.MensagemJson;
import br.com.zaldarel.taxi.taximachine.obj.json.ObterFotoObj;
import br.com.zaldarel.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zaldarel.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.zaldarel.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zaldarel.taxi.taximachine.servico.DetalhesCorridaTaxistaService;
import br.com.zaldarel.taxi.taximachine.servico.EstatisticasService;
import br.com.zaldarel.taxi.taximachine.servico.ObterFotoService;
import br.com.zaldarel.taxi.taximachine.servico.SalvarFiltrosService;
import br.com.zaldarel.taxi.taximachine.servico.core.ICallback;
import br.com.zaldarel.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.zaldarel.taxi.taximachine.util.CustomChartMarker;
import br.com.zaldarel.taxi.taximachine.util.ManagerUtil;
import br.com.zaldarel.taxi.taximachine.util.Util;
import br.com.zaldarel.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainTaxistaActivity extends ServicesControllerActivity implements IPontoApoioReceiver, ISolicitacaoReceiver, IStatusChangeReceiver {

    /**
     * Preference key for the hide/show state of money values, read in inicializarView and written
     * by exibirValores.
     */
    private static final String SHARED_PREFS_VISIBILIDADE_VALORES = "MainTaxistaActivity_visibilidadeValores";
    /**
     * Guard for the offer countdown. While it is true, mostrarAceitarCorrida,
     * verificarCorridasDisponiveis and onResume ignore new offers, and each tick reschedules
     * itself. Clearing it (pause, accept, contextualizarAmbiente) makes the next pending tick
     * stop.
     */
    private boolean contandoSegundosRestantes = false;
    /**
     * Countdown length in seconds. It is static, so all instances share it; mostrarAceitarCorrida
     * overwrites it with the configured waiting time before copying it into segundosRestantes.
     */
    private static Integer SEGUNDOS_RESTANTES = 10;
    /**
     * Latest list of available rides, handed to CorridasActivity by doMainButtonPressed. It is set
     * to null when a list is empty or failed, or when a ride finishes or is cancelled.
     */
    protected CorridasDisponiveisObj.CorridaJson[] listaCorridas;
    /**
     * Offer currently shown in the panel. It is null when there is none, which turns accept,
     * reject and esconderCorrida into no-ops.
     */
    private CorridasDisponiveisObj.CorridaJson corrida;
    private LayoutInflater mInflater;
    private TextView txtos;
    private TextView txtObservacao;
    private TextView txtPagamento;
    private TextView txtCategoria;
    private ImageView imgCategoria;
    private TextView txtNota;
    private View layCategoria;
    private View layObservacao;
    private View layNota;
    private View layPagamento;
    private View layAbrirMapa;
    private ImageButton btnVisibilidade;
    protected TextView txtCorridaEndereco;
    protected TextView txtBandeira;
    protected TextView txtTipoOperacao;
    private TextView txtDataHoraSolicitacao;
    private ImageView imgApp;
    private RejeitarListSetupObj rejeitarObj;
    private View layAceitarCorrida;
    private SeekBar seekAceitar;
    private SeekBar seekRejeitar;
    private TextView txtCountdown;
    /**
     * Seconds left in the countdown; it reaches -1 when the offer expires.
     */
    private int segundosRestantes;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private Button btnAbrirMapa;
    TextView txtGanhosValue;
    TextView txtCreditosValue;

    RelativeLayout layDescontoMaximo;
    TextView txtPercDescontoMaximo;
    TextView txtDescontoMaximo;

    RelativeLayout layResumo;
    RelativeLayout layResumoHeader;
    RelativeLayout layResumoBody;
    RelativeLayout layResumoEsquerda;
    RelativeLayout layResumoDireita;
    RelativeLayout layGrafico;
    RelativeLayout layQtdCorridas;
    RelativeLayout layTempoOnline;
    RelativeLayout layGanhos;
    RelativeLayout layCreditos;
    RelativeLayout layMotoristasOnline;
    RelativeLayout layMotoristasOnlineHeader;
    LinearLayout layCorridasDia;
    TextView txtPeriodoTipo;
    TextView txtPeriodoDia;
    TextView txtGanhosPeriodoValue;
    TextView txtQtdCorridasValue;
    TextView txtTempoOnlineValue;
    TextView txtQtdMotoristasValue;
    TextView txtQtdMotoristasLabel;
    ProgressBar pbLoading;

    private static final String SHARED_PREFS_REDIRECT_AUTORIZACAO = "RedirectAutorizacao_MainTaxistaActivity";

    /**
     * Static so it outlives activity instances. onCreate sets it, and the first onResume clears it
     * and runs the server lookup in contextualizacaoInicial instead of the local-only
     * contextualizarAmbiente.
     */
    public static boolean recontextualizacao = true;
    private EstatisticasService estatisticasService;
    private ObterFotoService obterFotoService;
    ImageView imgFotoCondutor;
    TextView txtNomeCondutor;
    TextView txtCategoriasCondutor;
    ImageView imgStar;
    TextView txtAvaliacao;
    BarChart chartResumo;
    /**
     * Period shown in the summary. The arrows move it with getAnterior/getProximo but never onto
     * HOJE or a null neighbour.
     */
    FiltroPeriodoEnum periodoAtual = FiltroPeriodoEnum.ESTA_SEMANA;

    /**
     * Statistics keyed by period. Entries are stored under the period carried by each reply, and
     * the map is replaced by an empty one whenever a reload is forced.
     */
    Map<FiltroPeriodoEnum, EstatisticasObj.EstatisticasJson> cache = null;
    private DetalhesCorridaTaxistaService detalhesCorridaTaxistaService;
    /**
     * Set when onCreate opens the rides screen directly. While it is true, contextualizarAmbiente
     * skips loading statistics; onResume clears it.
     */
    private boolean goingMapScreen = false;
    /**
     * Bar count of the last summary drawn, read by the X-axis formatter to choose weekday or
     * day-number labels.
     */
    private int chartResumoLength = 0;
    boolean visibilidadeValores = true;
    /**
     * Highest worked-minutes value received so far. The online time on screen therefore never
     * decreases, even if a later reply or another period reports fewer minutes.
     */
    double currentMinutosTrabalhados = 0d;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());
        cache = new HashMap<>();

        // The extra is read and then removed from the activity's intent, so the later check in
        // contextualizarAmbiente does not see it again. When it is set and shouldFinishActivity
        // agrees, the rides screen opens before the base onCreate runs.
        boolean shouldFinish = getIntent().getBooleanExtra("br.com.zaldarel.taximachine.MainTaxistaActivity", false);
        getIntent().removeExtra("br.com.zaldarel.taximachine.MainTaxistaActivity");

        if (shouldFinish && super.shouldFinishActivity()) {
            goingMapScreen = true;
            doMainButtonPressed();
        }

        // Set after the base onCreate so the onResume that follows performs the server lookup
        // rather than the local one.
        super.onCreate(savedInstanceState);
        recontextualizacao = true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.maininfotaxi);
    }

    /**
     * Fills and shows the offer panel for one ride, then starts its countdown. Nothing happens
     * while a countdown runs, for a null ride, when the first request event has no driver event,
     * or when the ride id or that event id is in the rejected list. Because accepted and rejected
     * offers both land in that list, the same offer never pops up twice.
     */
    protected void mostrarAceitarCorrida(CorridasDisponiveisObj.CorridaJson corrida) {
        if (contandoSegundosRestantes) return;
        if (corrida == null) {
            return;
        }
        this.corrida = corrida;

        CorridasDisponiveisObj.EventoSolicitacao[] eventoSolicitacao = this.corrida.getEventoSolicitacaos();
        if (eventoSolicitacao.length > 0) {
            if (eventoSolicitacao[0].getTaxistaEventoSolicitacaos().length > 0) {
                RejeitarListSetupObj r = RejeitarListSetupObj.getInstance();
                if (!r.isSolicitacaoIDRejected(this.corrida.getId()) &&
                        !r.isEventoSolicitacaoIDRejected(eventoSolicitacao[0].getId())) {
                    // The time of the first request event is stored in SolicitacaoSetupObj and,
                    // when not empty, is formatted into the start of the request line.
                    String hora_solicitacao = Util.getHoraFormatada(eventoSolicitacao[0].getData_hora());
                    SolicitacaoSetupObj.setHoraSolicitacao(hora_solicitacao);

                    String data_hora_solicitacao = "";
                    if (!Util.ehVazio(hora_solicitacao)) {
                        data_hora_solicitacao += String.format(getResources().getString(R.string.dataSolicitacao), hora_solicitacao);
                    }
                    // For app requests, the app phrase is appended after the time. When there is
                    // no time, the phrase is used alone with its first character upper-cased, so a
                    // phrase starting "via" would become "Via…".
                    if (this.corrida.getSolicitacao_via_app()) {
                        boolean vazio = data_hora_solicitacao.length() == 0;
                        String pedido_app = getResources().getString(R.string.pedidoViaApp);
                        if (vazio) {
                            pedido_app = Character.toString(pedido_app.charAt(0)).toUpperCase() + pedido_app.substring(1);
                            data_hora_solicitacao += pedido_app;
                        } else {
                            data_hora_solicitacao += " " + pedido_app;
                        }
                        imgApp.setVisibility(View.VISIBLE);
                    } else {
                        imgApp.setVisibility(View.GONE);
                    }

                    // An empty request line is made INVISIBLE rather than GONE, so it keeps its
                    // space in the layout.
                    if (data_hora_solicitacao.length() > 0) {
                        txtDataHoraSolicitacao.setText(data_hora_solicitacao);
                        txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
                    }
                    else {
                        txtDataHoraSolicitacao.setVisibility(View.INVISIBLE);
                        txtDataHoraSolicitacao.setText("");
                    }

                    // The configured waiting time replaces the static default whenever its text
                    // form is not empty, and segundosRestantes starts from it. With a value of 10,
                    // the first number shown is "(10)".
                    if (!Util.ehVazio(String.valueOf(configTaxistaObj.getTempo_espera()))) {
                        SEGUNDOS_RESTANTES = configTaxistaObj.getTempo_espera();
                    }
                    segundosRestantes = SEGUNDOS_RESTANTES;
                    // The distance shown is the first driver event's distance in kilometres,
                    // parsed into a Double.
                    apresentarDistanciaKm(Double.valueOf(eventoSolicitacao[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km()));
                    Double motorista_lat = 0d;
                    Double motorista_lng = 0d;

                    try {
                        motorista_lat = Double.valueOf(this.corrida.getLat_partida());
                    } catch (Exception ex) { }

                    try {
                        motorista_lng = Double.valueOf(this.corrida.getLng_partida());
                    } catch (Exception ex) { }


                    txtCountdown.setVisibility(View.VISIBLE);
                    txtCountdown.setText("(" + segundosRestantes + ")");

                    // The address is built in steps. Street "Rua A, 10", district "Centro", a city
                    // other than the configured flag city, and nickname "Casa" give "Casa, Rua A,
                    // 10 - Centro, Cidade". The city is compared ignoring case, and a matching
                    // city is left out.
                    if (Util.ehVazio(this.corrida.getEndereco_partida())) {
                        txtCorridaEndereco.setVisibility(View.GONE);
                    } else {
                        txtCorridaEndereco.setVisibility(View.VISIBLE);

                        String endereco = this.corrida.getEndereco_partida();
                        String bairro = this.corrida.getBairro_partida();
                        if (!Util.ehVazio(bairro)) {
                            endereco += " - " + bairro.trim();
                        }

                        String nome_cidade = this.corrida.getNome_cidade_partida();
                        ConfiguracaoTaxistaSetupObj configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

                        if (!Util.ehVazio(nome_cidade) && !nome_cidade.equalsIgnoreCase(configObj.getNomeCidadeBandeira())) {
                            endereco += ", " + nome_cidade.trim();
                        }

                        String apelido_endereco = this.corrida.getApelido_endereco_partida();
                        if (!Util.ehVazio(apelido_endereco)) {
                            endereco = this.corrida.getApelido_endereco_partida() + ", " + endereco;
                        }

                        txtCorridaEndereco.setText(endereco);
                    }

                    boolean possui_bandeira = false;
                    if (Util.ehVazio(this.corrida.getNome_bandeira_chamada())) {
                        txtBandeira.setVisibility(View.GONE);
                    } else {
                        txtBandeira.setVisibility(View.VISIBLE);
                        txtBandeira.setText(this.corrida.getNome_bandeira_chamada());
                        possui_bandeira = true;
                    }

                    // The delivery label's text is always set; only its visibility depends on the
                    // operation type being TIPO_OPERACAO_ENTREGA.
                    txtTipoOperacao.setVisibility(
                            DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(this.corrida.getTipo_operacao()) ? View.VISIBLE : View.GONE
                    );
                    txtTipoOperacao.setText(R.string.corridaEntrega);

                    // A non-empty fare flag name or a discount above zero switches the accept
                    // thumb from the green to the yellow drawable; a null discount counts as none.
                    boolean possui_desconto = corrida.getPerc_desconto() != null && corrida.getPerc_desconto() > 0;

                    int thumb = possui_bandeira || possui_desconto ? R.drawable.yellow_seeker_big_btn : R.drawable.green_seeker_big_btn;
                    // SeekBar.setThumb resets the thumb offset to half the new drawable's width,
                    // so the previous offset is saved first and put back afterwards.
                    int thumbOffset = seekAceitar.getThumbOffset();

                    seekAceitar.setThumb(ResourcesCompat.getDrawable(getResources(), thumb, null));
                    seekAceitar.setThumbOffset(thumbOffset);

                    if (Util.ehVazio(corrida.getObservacao())) {
                        layObservacao.setVisibility(View.GONE);
                    } else {

                        layObservacao.setVisibility(View.VISIBLE);
                        txtObservacao.setText(corrida.getObservacao().trim());
                    }

                    if (Util.ehVazio(corrida.getAviso_taxista())) {
                        layNota.setVisibility(View.GONE);
                    } else {
                        layNota.setVisibility(View.VISIBLE);
                        txtNota.setText(corrida.getAviso_taxista().trim());
                    }

                    // Util.formatTipoPagamento builds the payment label from type, company name
                    // and discount; an empty result hides the whole row.
                    String labelPagamento = Util.formatTipoPagamento(corrida.getTipo_pagamento(), corrida.getNomeEmpresa(), corrida.getPerc_desconto(), this);
                    if (Util.ehVazio(labelPagamento)) {
                        layPagamento.setVisibility(View.GONE);
                    } else {
                        layPagamento.setVisibility(View.VISIBLE);
                        txtPagamento.setText(labelPagamento);
                    }

                    String categoriaText = corrida.getNome_categoria();
                    layCategoria.setVisibility(Util.ehVazio(categoriaText) ? View.GONE : View.VISIBLE);
                    txtCategoria.setText(categoriaText);

                    // Only deliveries replace the category icon; other rides keep whatever
                    // drawable the view already holds.
                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(corrida.getTipo_operacao())) {
                        imgCategoria.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_categoria_entrega, null));
                    }

                    // The corporate flag (ticket or voucher request) is saved when the offer is
                    // shown and again on accept, so the stored request matches the offer on
                    // screen.
                    solObj.setCorridaCoorporativa(corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher());
                    solObj.salvar(this);

                    if (Util.ehVazio(this.corrida.getId())) {
                        txtos.setVisibility(View.GONE);
                    } else {
                        txtos.setVisibility(View.VISIBLE);
                        txtos.setText(corrida.getId().trim());
                    }

                    // The flag must be set before contarTempoAceite, because that method returns
                    // immediately while it is false.
                    layAceitarCorrida.setVisibility(View.VISIBLE);
                    contandoSegundosRestantes = true;
                    contarTempoAceite();

                }
            }
        }
    }

    /**
     * Downloads the driver's photo and shows it as a rounded, centre-cropped square; it does
     * nothing when the photo id is zero or less. The service is created once and reused, and its
     * callback turns off progress and error popups for all later requests.
     */
    private void carregarFotoMotorista() {
        if (taxiObj.getFoto_id() <= 0) return;

        if (obterFotoService == null) {
            obterFotoService = new ObterFotoService(this, (erro, response) -> {
                if (Util.ehVazio(erro) && response != null) {
                    ObterFotoObj obterFotoObj = (ObterFotoObj) response;
                    if (obterFotoObj.getImageBytes() != null) {
                        Bitmap b = Util.getBitmapFromBlob(obterFotoObj.getImageBytes());
                        Bitmap cropped;
                        // Crops the centre square: a 400x300 image gives x = 200 - 150 = 50 and a
                        // 300x300 square, and a 300x400 portrait gives y = 50 the same way.
                        if (b.getWidth() >= b.getHeight()) {
                            cropped = Bitmap.createBitmap(b, b.getWidth() / 2 - b.getHeight() / 2, 0, b.getHeight(), b.getHeight());
                        } else {
                            cropped = Bitmap.createBitmap(b, 0, b.getHeight() / 2 - b.getWidth() / 2, b.getWidth(), b.getWidth());
                        }
                        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), cropped);
                        // The radius is half the larger original side, 200 for a 400x300 image,
                        // while the cropped square it is applied to is 300 wide.
                        roundedDrawable.setCornerRadius(Math.max(b.getWidth(), b.getHeight()) / 2.0f);
                        imgFotoCondutor.setImageDrawable(roundedDrawable);
                    }
                }
                obterFotoService.setShowProgress(false);
                obterFotoService.setShowErrorMessage(false);
            });
        }
        ObterFotoObj obterFotoObj = new ObterFotoObj();
        FcmConfigObj obj = FcmConfigObj.carregar(this);
        // The request carries the token from FcmConfigObj as user id and the photo id as text.
        obterFotoObj.setUser_id(obj.getToken());
        obterFotoObj.setId("" + taxiObj.getFoto_id());
        obterFotoService.enviar(obterFotoObj);
    }

    /**
     * Schedules one tick a second later. Each tick shows the current value and then decrements it,
     * so a start of 10 shows (10), (9) … (0) over eleven ticks and ends at -1. On expiry the panel
     * is hidden, the offer dropped and statistics force-reloaded without the blocking dialog. A
     * tick that finds the activity paused or the flag cleared only clears the flag and stops
     * rescheduling.
     */
    private void contarTempoAceite() {
        if (!contandoSegundosRestantes) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contandoSegundosRestantes && !isPaused) {
                    txtCountdown.setText("(" + (segundosRestantes--) + ")");
                    txtCountdown.setVisibility(View.VISIBLE);
                    contandoSegundosRestantes = segundosRestantes >= 0;
                    if (contandoSegundosRestantes) {
                        contarTempoAceite();
                    } else {
                        atualizarEstatisticas(false, true);
                        layAceitarCorrida.setVisibility(View.GONE);
                        corrida = null;
                    }
                } else {
                    contandoSegundosRestantes = false;
                }
            }
        }, 1000);
    }

    /**
     * Accepts the offer on screen. It stops the countdown, hides the panel, and sends ride id,
     * token, driver id, app version and acceptance state through the inherited overload that takes
     * an AceitarCorridaObj. The accept slider passes 0 as the state.
     */
    @Override
    protected void aceitarCorrida(int aceite) {
        if (corrida == null)
            return;
        contandoSegundosRestantes = false;
        layAceitarCorrida.setVisibility(View.GONE);
        AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
        aceitarCorridaObj.setId(corrida.getId());
        aceitarCorridaObj.setUser_id(configObj.getToken());
        aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
        aceitarCorridaObj.setEstadoAceite(aceite);
        solObj.setCorridaCoorporativa(corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher());
        solObj.salvar(this);
        aceitarCorrida(aceitarCorridaObj);
    }

    @Override
    protected void onPostAlterarStatusTaxi(String erro, Serializable response) {
        // encerra a contagem regressiva se o taxista ficar ocupado durante ela
        if (taxiObj.getStatus() == StatusTaxiEnum.OCUPADO && contandoSegundosRestantes) {
            // Zeroing the count, instead of clearing the flag, lets the next tick show "(0)", drop
            // to -1 and follow the normal expiry path that hides the panel and reloads statistics.
            segundosRestantes = 0;
        }
    }

    @Override
    protected void onPostAceitarCorrida(String erro, Serializable response) {
        // Whatever the outcome, the offer's event id goes into the rejected list so the offer will
        // not be shown again.
        esconderCorrida();
    }

    /**
     * Adds the first request event id to the rejected list and re-evaluates the screen from the
     * stored request; without a current offer it does nothing.
     */
    private void esconderCorrida() {
        if (corrida == null)
            return;
        if (corrida.getEventoSolicitacaos() != null && corrida.getEventoSolicitacaos().length > 0) {
            String evento_solicitacao_id = corrida.getEventoSolicitacaos()[0].getId();
            rejeitarObj.addEventoSolicitacaoID(this, evento_solicitacao_id);
        }
        contextualizarAmbiente();
    }

    /**
     * Both getters return null when no offer is shown; the event getter also returns null when the
     * offer has no events.
     */
    @Override
    protected String getCorridaID() {
        return (corrida != null) ? corrida.getId() : null;
    }

    @Override
    protected String getCorridaEventoSolicitacaoID() {
        if (corrida != null && corrida.getEventoSolicitacaos() != null && corrida.getEventoSolicitacaos().length > 0) {
            return corrida.getEventoSolicitacaos()[0].getId();
        }
        return null;
    }

    /**
     * Binds views and wires the sliders, summary arrows, chart, money toggle and map shortcuts. It
     * then loads the first statistics period, the driver photo and the online-drivers setting.
     * super.inicializarView runs midway, after the chart and sliders are set up.
     */
    @Override
    protected void inicializarView() {
        txtCountdown = findViewById(R.id.txtCountdown);

        seekAceitar = findViewById(R.id.seekAceitar);
        seekRejeitar = findViewById(R.id.seekRejeitar);

        // On versions before Ice Cream Sandwich, both sliders get a fixed 8-pixel thumb offset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            seekAceitar.setThumbOffset(8);
            seekRejeitar.setThumbOffset(8);
        }

        resetSlide(seekAceitar);
        resetSlide(seekRejeitar);

        // Accept slider: moving past 50 accepts once per gesture, guarded by hasAccepted, and the
        // slider snaps back a second later. Releasing at 85 or below also snaps it back, and
        // touching this slider resets the reject one.
        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean hasAccepted = false;

            public void onStopTrackingTouch(SeekBar bar) {
                if (seekAceitar.getProgress() <= 85) {
                    resetSlide(seekAceitar);
                }
                hasAccepted = false;
            }

            public void onStartTrackingTouch(SeekBar bar) {
                resetSlide(seekRejeitar);
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (progress > 50 && !hasAccepted) {
                    hasAccepted = true;
                    aceitarCorrida(0);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            resetSlide(seekAceitar);
                        }

                    }, 1000);
                }
            }

        });

        // Reject slider: moving past 50 calls rejeitarCorrida for every progress change above that
        // mark, and the slider snaps back a second later. Releasing at 85 or below resets it, and
        // touching it resets the accept slider.
        seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar bar) {
                if (seekRejeitar.getProgress() <= 85) {
                    resetSlide(seekRejeitar);
                }
            }

            public void onStartTrackingTouch(SeekBar bar) {
                resetSlide(seekAceitar);
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (progress > 50) {
                    rejeitarCorrida();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            resetSlide(seekRejeitar);
                        }

                    }, 1000);
                }
            }

        });

        layGanhos = findViewById(R.id.layGanhos);
        layGanhos.setOnClickListener(v -> {
            Intent intent = new Intent(MainTaxistaActivity.this, MeusGanhosActivity.class);
            startActivity(intent);
        });

        layCreditos = findViewById(R.id.layCreditos);
        layCreditos.setOnClickListener(v -> {
            Intent intent = new Intent(MainTaxistaActivity.this, MeusCreditosActivity.class);
            startActivity(intent);
        });

        layDescontoMaximo = findViewById(R.id.layDescontoMaximo);

        layResumo = findViewById(R.id.layResumo);
        layResumoHeader = findViewById(R.id.layResumoHeader);
        layResumoEsquerda = findViewById(R.id.layPeriodoEsquerda);
        // Each arrow moves one period back or forward but ignores a null neighbour or HOJE,
        // matching the enabled state set in atualizarPeriodo.
        layResumoEsquerda.setOnClickListener(v -> {
            FiltroPeriodoEnum periodo = periodoAtual.getAnterior();
            if (periodo != null && !FiltroPeriodoEnum.HOJE.getSigla().equals(periodo.getSigla())) {
                periodoAtual = periodo;
                atualizarPeriodo(true);
            }
        });
        layResumoDireita = findViewById(R.id.layPeriodoDireita);
        layResumoDireita.setOnClickListener(v -> {
            FiltroPeriodoEnum periodo = periodoAtual.getProximo();
            if (periodo != null && !FiltroPeriodoEnum.HOJE.getSigla().equals(periodo.getSigla())) {
                periodoAtual = periodo;
                atualizarPeriodo(true);
            }
        });
        layGrafico = findViewById(R.id.layGrafico);

        layQtdCorridas = findViewById(R.id.layQtdCorridas);
        layTempoOnline = findViewById(R.id.layTempoOnline);
        layMotoristasOnline = findViewById(R.id.layMotoristasOnline);
        layMotoristasOnlineHeader = findViewById(R.id.layMotoristasOnlineHeader);

        layCorridasDia = findViewById(R.id.layCorridasDia);
        layResumoBody = findViewById(R.id.layResumoBody);
        txtGanhosValue = findViewById(R.id.txtGanhosValue);
        txtCreditosValue = findViewById(R.id.txtCreditosValue);

        txtPercDescontoMaximo = findViewById(R.id.txtPercDescontoMaximo);
        txtDescontoMaximo = findViewById(R.id.txtDescontoMaximo);

        txtPeriodoTipo = findViewById(R.id.txtPeriodoTipo);
        txtPeriodoDia = findViewById(R.id.txtPeriodoDia);
        txtGanhosPeriodoValue = findViewById(R.id.txtGanhosPeriodoValue);
        txtTempoOnlineValue = findViewById(R.id.txtTempoOnlineValue);
        txtQtdCorridasValue = findViewById(R.id.txtQtdCorridasValue);
        txtQtdMotoristasValue = findViewById(R.id.txtQtdMotoristasValue);
        txtQtdMotoristasLabel = findViewById(R.id.txtQtdMotoristasLabel);
        pbLoading = findViewById(R.id.pbLoading);
        imgFotoCondutor = findViewById(R.id.imgFotoCondutor);
        txtNomeCondutor = findViewById(R.id.txtNomeCondutor);
        txtNomeCondutor.setText(taxiObj.getNome());
        txtCategoriasCondutor = findViewById(R.id.txtCategoriasCondutor);
        // Categories are joined with ", ", so ["Executivo", "Comum"] becomes "Executivo, Comum".
        // An empty join hides the line, and a null array leaves it as it was.
        String[] categorias = taxiObj.getCategorias();
        if (categorias != null) {
            StringBuilder categoriasTexto = new StringBuilder();
            for (int i = 0; i < categorias.length; i++) {
                if (i > 0) {
                    categoriasTexto.append(", ");
                }
                categoriasTexto.append(categorias[i]);
            }
            if (!Util.ehVazio(categoriasTexto.toString())) {
                txtCategoriasCondutor.setVisibility(View.VISIBLE);
                txtCategoriasCondutor.setText(categoriasTexto.toString());
            } else {
                txtCategoriasCondutor.setVisibility(View.GONE);
            }
        }
        imgStar = findViewById(R.id.imgStar);
        txtAvaliacao = findViewById(R.id.txtAvaliacao);
        // The chart is static: no zoom, drag, legend or description, both Y axes off, and the left
        // axis minimum at zero so bars rise from the base.
        chartResumo = findViewById(R.id.chartResumo);
        chartResumo.getDescription().setEnabled(false);
        chartResumo.setNoDataText("");
        chartResumo.setDoubleTapToZoomEnabled(false);
        chartResumo.setScaleXEnabled(false);
        chartResumo.setScaleYEnabled(false);
        chartResumo.setFitBars(true);
        chartResumo.setDrawBarShadow(false);
        chartResumo.setExtraOffsets(0f, 30f, 0f, 5f);
        // A touch highlights only a bar whose value is above zero, so empty days never open the
        // marker. Returning false lets the chart's own touch handling run as well.
        chartResumo.setOnTouchListener(new ChartTouchListener(chartResumo) {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Highlight high = chartResumo.getHighlightByTouchPoint(motionEvent.getX(), motionEvent.getY());
                if (high != null && high.getY() > 0f) {
                    chartResumo.highlightValue(high);
                }
                return false;
            }
        });

        CustomChartMarker mv = new CustomChartMarker(this, R.layout.custom_marker_view);
        mv.setChartView(chartResumo); // For bounds control
        chartResumo.setMarker(mv);
        chartResumo.getLegend().setEnabled(false);
        final XAxis xAxis = chartResumo.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setTextSize(14f);
        // With seven bars, labels are weekday abbreviations starting on Monday, so value 0 gives
        // "Seg". Otherwise they are 1-based day numbers, so value 4 gives "5".
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (chartResumoLength == 7) {
                    String[] xAxisValues = new String[]{"Seg", "Ter", "Qua", "Qui", "Sex", "Sab", "Dom"};
                    return xAxisValues[(int) value];
                } else {
                    return String.format("%d", (int) (value) + 1);
                }
            }
        });

        YAxis leftAxis = chartResumo.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = chartResumo.getAxisRight();
        rightAxis.setEnabled(false);
        chartResumo.setClickable(false);
        chartResumo.setDragXEnabled(false);
        chartResumo.setDragYEnabled(false);
        chartResumo.setDrawGridBackground(false);

        // The rejected list is a shared singleton, also consulted by mostrarAceitarCorrida before
        // an offer is shown.
        rejeitarObj = RejeitarListSetupObj.getInstance();

        txtDataHoraSolicitacao = findViewById(R.id.txtSolicitacao);
        imgApp = findViewById(R.id.imgAppAceitarCorrida);

        super.inicializarView();

        Button btnHome = findViewById(R.id.btnBackHeader);
        btnHome.setText(R.string.sair);
        btnHome.setVisibility(View.INVISIBLE);

        layAceitarCorrida = findViewById(R.id.layAceitarCorrida);
        txtCorridaEndereco = findViewById(R.id.corridaEndereco);
        txtObservacao = findViewById(R.id.observacao);
        txtos = findViewById(R.id.os);
        txtNota = findViewById(R.id.txtNota);
        layNota = findViewById(R.id.layNota);
        layObservacao = findViewById(R.id.layObservacao);
        txtPagamento = findViewById(R.id.txtPagamento);
        layPagamento = findViewById(R.id.layPagamento);
        txtCategoria = findViewById(R.id.txtCategoria);
        imgCategoria = findViewById(R.id.imgCategoria);
        layCategoria = findViewById(R.id.layCategoria);

        layDescontoMaximo = findViewById(R.id.layDescontoMaximo);
        txtDescontoMaximo = findViewById(R.id.txtDescontoMaximo);
        txtPercDescontoMaximo = findViewById(R.id.txtPercDescontoMaximo);

        layDescontoMaximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exibirOpcoesDescontoMaximo();
            }
        });

        // The discount row appears only when the configuration allows choosing a limit and offers
        // at least one value; otherwise it is removed with GONE.
        if (configTaxistaObj.isPermite_escolher_desconto_maximo() &&
                configTaxistaObj.getLista_desconto() != null && configTaxistaObj.getLista_desconto().length > 0) {
            atualizarDescontoMaximoLabel();
        } else {
            layDescontoMaximo.setVisibility(View.GONE);
        }

        txtBandeira = findViewById(R.id.txtBandeira);

        txtTipoOperacao = findViewById(R.id.txtTipoOperacao);

        btnAbrirMapa = findViewById(R.id.btnAbrirMapa);
        btnAbrirMapa.setOnClickListener(v -> abrirMapa());
        layAbrirMapa = findViewById(R.id.layAbrirMapa);
        layAbrirMapa.setOnClickListener(v -> abrirMapa());

        btnVisibilidade = findViewById(R.id.btnVisibilidade);
        btnVisibilidade.setOnClickListener(v -> exibirValores(!visibilidadeValores));

        // The saved visibility choice defaults to visible. It is applied at once through
        // exibirValores, which also writes it back and redraws the chart.
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        visibilidadeValores = prefs.getBoolean(SHARED_PREFS_VISIBILIDADE_VALORES, true);
        exibirValores(visibilidadeValores);

        // The active-driver count comes from TaxiSetupObj and falls back to "0" when empty.
        if (!Util.ehVazio(TaxiSetupObj.carregar(this).getTaxistasAtivos())) {
            txtQtdMotoristasValue.setText(TaxiSetupObj.carregar(this).getTaxistasAtivos());
        } else {
            txtQtdMotoristasValue.setText("0");
        }

        // The first load passes false, which forces a reload with the blocking progress dialog.
        atualizarPeriodo(false);

        carregarFotoMotorista();

        atualizarTaxistasAtivos();
    }

    /**
     * Shows or masks money values. Masked values keep their text but turn transparent over a
     * rounded grey or mustard shape, and the eye icon flips. The choice is saved with apply, and
     * the chart is redrawn so its bars also turn transparent.
     */
    private void exibirValores(boolean visibilidadeValores) {
        this.visibilidadeValores = visibilidadeValores;
        int corTransparente = getResources().getColor(R.color.transparente);
        int corTexto = getResources().getColor(R.color.solid_black);
        int corAmarelinho = getResources().getColor(R.color.amarelinho);
        txtGanhosValue.setBackground(!this.visibilidadeValores ? getResources().getDrawable(R.drawable.rounded_gray_shape) : null);
        txtGanhosValue.setTextColor(!visibilidadeValores ? corTransparente : corTexto);
        txtCreditosValue.setBackground(!this.visibilidadeValores ? getResources().getDrawable(R.drawable.rounded_gray_shape) : null);
        txtCreditosValue.setTextColor(!visibilidadeValores ? corTransparente : corTexto);
        txtGanhosPeriodoValue.setBackground(!this.visibilidadeValores ? getResources().getDrawable(R.drawable.rounded_mustard_shape) : null);
        txtGanhosPeriodoValue.setTextColor(!visibilidadeValores ? corTransparente : corAmarelinho);
        btnVisibilidade.setImageResource(!this.visibilidadeValores ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHARED_PREFS_VISIBILIDADE_VALORES, this.visibilidadeValores);
        editor.apply();

        atualizarResumo();
    }

    /**
     * Sets the period title and a loading day line, and dims (alpha 0.15) and disables any arrow
     * without an allowed neighbour. It then clears the figures and loads statistics.
     * forcarAtualizacao false (initial load) makes showProgress and forceReload both true; true
     * (from the arrows) reuses the cache and uses the inline spinner instead.
     */
    private void atualizarPeriodo(boolean forcarAtualizacao) {
        txtPeriodoTipo.setText(periodoAtual.getNome(this));
        txtPeriodoDia.setText(R.string.loading);
        boolean possuiAnterior = false;
        FiltroPeriodoEnum periodoAnterior = periodoAtual.getAnterior();
        if (periodoAnterior != null && !FiltroPeriodoEnum.HOJE.getSigla().equals(periodoAnterior.getSigla())) {
            possuiAnterior = true;
        }
        layResumoEsquerda.setAlpha(possuiAnterior ? 1f : 0.15f);
        layResumoEsquerda.setClickable(possuiAnterior);
        layResumoEsquerda.setFocusable(possuiAnterior);
        boolean possuiProximo = false;
        FiltroPeriodoEnum periodoProximo = periodoAtual.getProximo();
        if (periodoProximo != null && !FiltroPeriodoEnum.HOJE.getSigla().equals(periodoProximo.getSigla())) {
            possuiProximo = true;
        }
        layResumoDireita.setAlpha(!possuiProximo ? 0.15f : 1f);
        layResumoDireita.setClickable(possuiProximo);
        layResumoDireita.setFocusable(possuiProximo);
        atualizarViews(null, periodoAtual);
        atualizarEstatisticas(!forcarAtualizacao, !forcarAtualizacao);
    }

    private void resetSlide(SeekBar seekbar) {
        seekbar.setProgress(0);
    }

    /**
     * Rejection stores the ride id, not the event id, so every later event of the same ride is
     * suppressed as well. The screen is then re-evaluated, which hides the panel when no ride is
     * in progress.
     */
    private void rejeitarCorrida() {
        if (corrida == null)
            return;
        rejeitarObj.addSolicitacaoID(this, corrida.getId());
        contextualizarAmbiente();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Clearing the flag stops the pending countdown tick on its next run; the panel itself is
        // not hidden here.
        super.onPause();
        contandoSegundosRestantes = false;
    }

    /**
     * Resets the map flag and statistics service before the base resume, then registers for push
     * callbacks. A logged-out session finishes, and a pending authorization redirect is consumed
     * once. A cached popup list is shown when it yields a most recent ride; otherwise the screen
     * is rebuilt from the server on the first resume or from local state later.
     */
    @Override
    public void onResume() {
        goingMapScreen = false;
        estatisticasService = null;

        super.onResume();

        mc.addClientReceiver(this);

        if (loggedOut) {
            finish();
            return;
        }

        if (getRedirectAutorizacao()) {
            setRedirectAutorizacao(this, false);
            startActivity(new Intent(this, AutorizacaoActivity.class));
            return;
        }

        boolean carregando = true;
        ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);

        CorridasDisponiveisObj corridaDisponiveis = CorridasDisponiveisService.getCorridaDisponivelPopupTaxista();

        if (corridaDisponiveis != null && !contandoSegundosRestantes) {

            if (corridaDisponiveis.isSuccess()) {
                CorridasDisponiveisObj.CorridaJson corridaDisponivelPopupTaxista = corridaDisponiveis.buscarCorridaMaisRecente(this);
                if (corridaDisponivelPopupTaxista != null) {
                    verificarCorridasDisponiveis(corridaDisponiveis);
                    carregando = false;
                }
            }
        }
        if (carregando && !contandoSegundosRestantes) {
            // A ride cancelled by the passenger skips the server lookup, so contextualizarAmbiente
            // can show the cancellation reason from the stored request.
            if (solObj.getCanceladaPeloCliente()) {
                recontextualizacao = false;
            }
            if (recontextualizacao) {
                recontextualizacao = false;
                contextualizacaoInicial();
            } else {
                contextualizarAmbiente();
            }

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Asks the server for the driver's current ride with the main button locked. A successful
     * reply with a ride updates the stored request, and a successful empty reply deletes it;
     * either way contextualizarAmbiente runs and unlocks the button. A failure or missing reply
     * shows a toast and retries after 10 seconds, unless the activity is paused by then.
     */
    private void contextualizacaoInicial() {
        detalhesCorridaTaxistaService = new DetalhesCorridaTaxistaService(MainTaxistaActivity.this, true, new ICallback() {
            @Override
            public void callback(String erro, Serializable response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DetalhesCorridaTaxistaObj detalhesCorridaTaxistaObj = null;
                        boolean error = true;
                        boolean apagarSolicitacao = true;
                        if (response != null) {
                            detalhesCorridaTaxistaObj = (DetalhesCorridaTaxistaObj) response;
                            if (detalhesCorridaTaxistaObj.isSuccess()) {
                                error = false;
                                if (detalhesCorridaTaxistaObj.getResponse() != null) {
                                    solObj.updateFromDetalhesCorrida(MainTaxistaActivity.this, detalhesCorridaTaxistaObj.getResponse());
                                    apagarSolicitacao = false;
                                }
                            }
                        }
                        if (error) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String message = getResources().getString(R.string.novaTentativa) + " " + (10) + " s";

                                    Toast.makeText(MainTaxistaActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            });
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPaused) {

                                        contextualizacaoInicial();

                                    }

                                }
                            }, 10000);
                        } else {
                            if (apagarSolicitacao) {
                                solObj.apagar(MainTaxistaActivity.this);
                            }
                            contextualizarAmbiente();
                        }
                    }
                });
            }
        });
        imgMainButton.setClickable(false);
        setMainButton(StatusMainButtonEnum.CORRIDA);
        DetalhesCorridaTaxistaObj obj = new DetalhesCorridaTaxistaObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getToken());
        detalhesCorridaTaxistaService.enviar(obj);

    }

    /**
     * Decides the screen state from the stored request status. A non-empty status other than
     * finished, not attended, awaiting acceptance or cancelled means a ride is running, so the
     * driver is marked busy and the ride is followed. Otherwise the stored request is deleted, the
     * offer panel closed and the countdown stopped, after handling finished or cancelled rides,
     * passenger cancellations and unread chat messages.
     */
    private void contextualizarAmbiente() {
        imgMainButton.setClickable(true);
        setMainButton(StatusMainButtonEnum.CORRIDA);
        SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacaoObj = solObj.getSolicitacao().getStatusSolicitacao();
        Util.dlog("--- Status = " + ((statusSolicitacaoObj != null) ? statusSolicitacaoObj.getStatus() : "nulo") + "----------------");

        if (!Util.ehVazio(statusSolicitacaoObj.getStatus()) &&
                (!StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacaoObj.getStatus())) &&
                (!StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacaoObj.getStatus()))
                && (!StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusSolicitacaoObj.getStatus()))
                && (!StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacaoObj.getStatus()))
        ) {
            tbStatusTaxi.setChecked(true);
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);

            acompanharSolicitacao();

        } else {

            // A finished or cancelled ride frees the driver and updates the status-bar icon. Only
            // a finished ride also clicks the main button on the next handler turn.
            if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacaoObj.getStatus()) ||
                    StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacaoObj.getStatus())) {
                listaCorridas = null;
                tbStatusTaxi.setChecked(false);
                taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                taxiObj.salvar(this);
                Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(), this));
                if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacaoObj.getStatus())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imgMainButton.performClick();
                        }
                    });
                }
            }

            // A passenger cancellation with a reason shows that reason in a message, and the main
            // button is clicked once the message's callback runs.
            if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacaoObj.getStatus()) &&
                    !Util.ehVazio(solObj.getMotivoCancelamento().getMotivoCorreto())
                    && solObj.getCanceladaPeloCliente()) {
                Util.showMessageAviso(this, String.format(getResources().getString(R.string.msgCancelamentoPassageiro), solObj.getMotivoCancelamento().getMotivoCorreto()), new ICallback() {
                    @Override
                    public void callback(String erro, Serializable response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imgMainButton.performClick();
                            }
                        });
                    }
                });

            }
            solObj.apagar(this);
            layAceitarCorrida.setVisibility(View.GONE);
            contandoSegundosRestantes = false;
            // An unread chat is replayed through MessageController as a push of type "17", but
            // only when both the conversation id and the last sequence parse to positive numbers.
            // While there is an unread message, statistics are not reloaded here.
            if (taxiObj.hasMensagemNaoLida()) {
                int conversaId = Integer.parseInt(taxiObj.getConversa_nao_lida_id());
                int mensagemId = Integer.parseInt(taxiObj.getUltimo_sequencial());
                if (conversaId > 0 && mensagemId > 0) {
                    final MessageController mc = MessageController.getInstance(this);
                    MensagemJson mensagemJson = new MensagemJson();
                    mensagemJson.eu = false;
                    mensagemJson.sq = taxiObj.getUltimo_sequencial();
                    final PushPayloadObj pobj = new PushPayloadObj();
                    pobj.setPushType("17");
                    pobj.setConversaId(taxiObj.getConversa_nao_lida_id());
                    pobj.setMensagemWAJson(mensagemJson);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mc.notificationMessageFromGCMArrived(MainTaxistaActivity.this, pobj, true);
                        }
                    });
                }
            } else {
                // Statistics load here only when the open-rides extra and shouldFinishActivity are
                // not both true, when no statistics service exists since the last onResume, and
                // when onCreate is not opening the rides screen.
                boolean shouldFinish = getIntent().getBooleanExtra("br.com.zaldarel.taximachine.MainTaxistaActivity", false);
                getIntent().removeExtra("br.com.zaldarel.taximachine.MainTaxistaActivity");
                if ((!shouldFinish || !super.shouldFinishActivity()) && estatisticasService == null && !goingMapScreen) {
                    atualizarEstatisticas(true, true);
                }
            }
        }
    }

    /**
     * Shows cached statistics for the current period or requests them. forceReload, or a missing
     * map, empties the cache first. The service is created again after each onResume; its callback
     * caches by the reply's period, updates the driver's balances and refreshes views only for the
     * displayed period. On failure it shows "unavailable" and, when no other error text exists,
     * the first validation message. The inline spinner appears only when the blocking dialog is
     * off.
     */
    private void atualizarEstatisticas(boolean showProgress, boolean forceReload) {
        if (forceReload || cache == null) {
            cache = new HashMap<>();
        }
        if (estatisticasService == null) {
            estatisticasService = new EstatisticasService(this, (erro, response) -> {
                pbLoading.setVisibility(View.GONE);
                boolean error = true;
                if (response != null) {
                    EstatisticasObj estatisticasObj = (EstatisticasObj) response;
                    if (estatisticasObj.isSuccess()) {
                        error = false;
                        // Results are stored under the period carried in the response, not
                        // periodoAtual, so a reply that arrives after the user has moved on fills
                        // its own slot and is shown only when its period is selected again.
                        cache.put(estatisticasObj.getPeriodo(), estatisticasObj.getResponse());
                        taxiObj.setSaldoCreditos(estatisticasObj.getResponse().getSaldoCreditos());
                        taxiObj.setSaldoGanhos(estatisticasObj.getResponse().getSaldoGanhos());
                        if (estatisticasObj.getPeriodo() == periodoAtual) {
                            atualizarViews(estatisticasObj.getResponse(), estatisticasObj.getPeriodo());
                        }
                    } else if (Util.ehVazio(erro) && estatisticasObj.getValidationErrors() != null && estatisticasObj.getValidationErrors().length > 0) {
                        erro = estatisticasObj.getValidationErrors()[0].getMessage();
                    }
                }
                if (error) {
                    txtPeriodoDia.setText(R.string.indisponivel);
                    if (!Util.ehVazio(erro)) {
                        Util.showMessageAviso(this, erro);
                    }
                }
            });
        }
        if (cache.containsKey(periodoAtual)) {
            atualizarViews(cache.get(periodoAtual), periodoAtual);
        } else {
            if (!showProgress) {
                pbLoading.setVisibility(View.VISIBLE);
            }
            EstatisticasObj estatisticasObj = new EstatisticasObj();
            estatisticasObj.setTaxista_id(taxiObj.getTaxistaID());
            estatisticasObj.setPeriodo(periodoAtual);
            estatisticasObj.setUser_id(configObj.getToken());
            estatisticasService.setProgressCancelable(true);
            estatisticasService.setShowProgress(showProgress);
            estatisticasService.enviar(estatisticasObj);
        }
    }

    /**
     * A null argument clears the period earnings, ride count and chart. Otherwise every figure is
     * filled; month periods show the start date as a month name, and other periods show a "start -
     * end" range.
     */
    private void atualizarViews(EstatisticasObj.EstatisticasJson estatisticasObj, FiltroPeriodoEnum periodo) {
        if (estatisticasObj == null) {
            txtGanhosPeriodoValue.setText("");
            txtQtdCorridasValue.setText("");
            atualizarResumo(null);
            return;
        }
        txtQtdCorridasValue.setText(String.format("%d", estatisticasObj.getQuantidade_corridas()));
        if (estatisticasObj.hasResumo()) {
            if (FiltroPeriodoEnum.ESTE_MES.getSigla().equals(periodo.getSigla()) ||
                    FiltroPeriodoEnum.ULTIMO_MES.getSigla().equals(periodo.getSigla())) {
                txtPeriodoDia.setText(Util.getDataMesExtenso(estatisticasObj.getPeriodoInicio()));
            } else {
                txtPeriodoDia.setText(String.format("%s - %s",
                        Util.getDataFormatadaAbrev(estatisticasObj.getPeriodoInicio()),
                        Util.getDataFormatadaAbrev(estatisticasObj.getPeriodoFim())));
            }
        } else {
            txtPeriodoDia.setText("");
        }
        String siglaMoeda = configTaxistaObj.getSiglaMoeda();
        txtGanhosValue.setText(Util.formatarMoeda(estatisticasObj.getSaldoGanhos(), siglaMoeda));
        if (estatisticasObj.hasSaldoCreditos()) {
            layCreditos.setVisibility(View.VISIBLE);
            txtCreditosValue.setText(Util.formatarMoeda(estatisticasObj.getSaldoCreditos(), siglaMoeda));
        } else {
            layCreditos.setVisibility(View.GONE);
        }
        txtGanhosPeriodoValue.setText(Util.formatarMoeda(estatisticasObj.getSaldoGanhosPeriodo(), siglaMoeda));
        // Minutes are converted to seconds before formatting: 90.5 minutes gives
        // Math.round(5430.0) and the text "5430".
        if (estatisticasObj.getMinutos_trabalhados() != null) {
            if (estatisticasObj.getMinutos_trabalhados() > currentMinutosTrabalhados) {
                currentMinutosTrabalhados = estatisticasObj.getMinutos_trabalhados();
            }
            txtTempoOnlineValue.setText(Util.formataTempo(this, String.format("%d", Math.round(currentMinutosTrabalhados * 60))));
            txtTempoOnlineValue.setVisibility(View.VISIBLE);
        } else {
            txtTempoOnlineValue.setVisibility(View.GONE);
        }
        txtAvaliacao.setText(String.format("%1$.1f", estatisticasObj.getMedia_avaliacoes()));

        // A zero average hides both the rating and the star, so a driver without ratings never
        // sees "0.0".
        if (estatisticasObj.getMedia_avaliacoes().doubleValue() == 0) {
            txtAvaliacao.setVisibility(View.GONE);
            imgStar.setVisibility(View.GONE);
        } else {
            txtAvaliacao.setText(String.format("%1$.1f", estatisticasObj.getMedia_avaliacoes()));
            txtAvaliacao.setVisibility(View.VISIBLE);
            imgStar.setVisibility(View.VISIBLE);
        }
        atualizarResumo(estatisticasObj.getResumo());
    }

    /**
     * Redraws the chart from the cached entry of the displayed period. It does nothing when the
     * period is not cached or its entry is null.
     */
    private void atualizarResumo() {
        if (cache.containsKey(periodoAtual)) {
            EstatisticasObj.EstatisticasJson estatisticasObj = cache.get(periodoAtual);
            if (estatisticasObj == null) {
                return;
            }
            atualizarResumo(estatisticasObj.getResumo());
        }
    }

    /**
     * Builds one bar per day and highlights today's bar. Null data empties a chart only if it
     * already holds data. A day counts as today when the current time is 0 to 23 hours past its
     * parsed date; with no such day, the index becomes the bar count, one past the last bar. While
     * values are hidden, bars are transparent and the highlight is cleared.
     */
    private synchronized void atualizarResumo(EstatisticasObj.EstatisticaResumo[] dias) {
        if (dias == null) {
            if (chartResumo != null && chartResumo.getBarData() != null) {
                List<BarEntry> dataValues = new ArrayList<>();
                BarDataSet dataset = new BarDataSet(dataValues, "Dia");
                BarData data = new BarData(dataset);
                chartResumo.setData(data);
                chartResumo.invalidate();
            }
            return;
        }
        List<BarEntry> dataValues = new ArrayList<>();
        chartResumoLength = dias.length;
        long currentTime = System.currentTimeMillis();
        int today = -1;
        for (int i = 0; i < chartResumoLength; i++) {
            Date data = Util.getDateFromString(dias[i].getData(), "yyyy-MM-dd");
            // If a date parses to midnight and the current time is 15:00 that day, diff is 15 and
            // that index becomes today; the previous day then gives 39 and is skipped.
            long diff = TimeUnit.MILLISECONDS.toHours(currentTime - data.getTime());
            if (diff >= 0 && diff < 24) {
                today = i;
            }
            dataValues.add(new BarEntry(i, dias[i].getValor().floatValue()));
        }
        if (today < 0) {
            today = chartResumoLength;
        }
        BarDataSet dataset = new BarDataSet(dataValues, "Dia");
        dataset.setColors(new int[]{getResources().getColor(visibilidadeValores ? R.color.cinza_grafico_resumo : R.color.transparente)});
        dataset.setHighLightColor(getResources().getColor(R.color.solid_white));
        dataset.setHighLightAlpha(255);
        dataset.setDrawValues(false);
        BarData data = new BarData(dataset);
        data.setBarWidth(0.7f);
        chartResumo.setData(data);
        chartResumo.animateY(700, Easing.EaseOutCirc);
        chartResumo.invalidate();
        if (visibilidadeValores) {
            Highlight h = new Highlight(today, 0f, 0);
            chartResumo.highlightValue(h, true);
        } else {
            chartResumo.highlightValue(null);
        }
    }

    /**
     * When online drivers are shown, the map opens from that section and the standalone button is
     * hidden; otherwise only the standalone button appears.
     */
    @Override
    protected void atualizarTaxistasAtivos() {
        boolean exibe_motoristas_online = configTaxistaObj.getExibe_taxistas_online();
        layMotoristasOnline.setVisibility(exibe_motoristas_online ? View.VISIBLE : View.GONE);
        layAbrirMapa.setVisibility(exibe_motoristas_online ? View.VISIBLE : View.GONE);
        btnAbrirMapa.setVisibility(exibe_motoristas_online ? View.GONE : View.VISIBLE);
    }

    /**
     * A missing maximum discount defaults to the largest configured one and is stored on taxiObj.
     * Zero shows the no-discount text and hides the secondary label.
     */
    private void atualizarDescontoMaximoLabel() {
        if (taxiObj.getDesconto_maximo() == null) {
            taxiObj.setDesconto_maximo(configTaxistaObj.getMaiorDesconto());
        }
        if (taxiObj.getDesconto_maximo() == 0) {
            txtDescontoMaximo.setVisibility(View.GONE);
            txtPercDescontoMaximo.setText(getString(R.string.sem_desconto_info));
        } else {
            txtDescontoMaximo.setVisibility(View.VISIBLE);
            txtPercDescontoMaximo.setText(getString(R.string.desconto_maximo_perc, taxiObj.getDesconto_maximo()));
        }
    }

    /**
     * Passes the current ride list to CorridasActivity through the CorridasDisponiveisTaxiObj
     * singleton and opens it without a transition animation.
     */
    @Override
    protected void doMainButtonPressed() {
        CorridasDisponiveisTaxiObj obj = CorridasDisponiveisTaxiObj.getInstance();
        obj.setCorridasJson(listaCorridas);
        Intent intent = new Intent(this, CorridasActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Push entry point. Available-ride lists are processed and reported as handled. Successful
     * pending-ride lists open the pending tab on the handler. A credit-operation push
     * force-reloads statistics but still returns false, as does any other payload.
     */
    @Override
    public boolean notificationCallback(Object payload) {
        if (payload instanceof CorridasDisponiveisObj) {
            verificarCorridasDisponiveis((CorridasDisponiveisObj) payload);
            return true;
        } else if (payload instanceof CorridasPendentesObj) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CorridasPendentesObj corridasPendentesObj = (CorridasPendentesObj) payload;
                    if (corridasPendentesObj.isSuccess()) {
                        mostrarCorridasPendentes(corridasPendentesObj);
                    }
                }
            });
            return true;
        } else if (payload instanceof PushPayloadObj) {
            if (PushObjFactory.isMchPayOperacaoCredito((PushPayloadObj) payload)) {
                atualizarEstatisticas(false, true);
            }

        }
        return false;

    }

    /**
     * Ignored while a countdown runs or while the driver is not free. An empty or failed list
     * clears listaCorridas. A non-empty list is copied and the service's cached list cleared, so
     * onResume will not offer it again; the most recent ride is then offered on the next handler
     * turn.
     */
    private void verificarCorridasDisponiveis(final CorridasDisponiveisObj corridaDisponiveis) {
        if (contandoSegundosRestantes) return;
        if (!taxiObj.isLivre())
            return;

        if (corridaDisponiveis.isSuccess()) {
            if (corridaDisponiveis.getResponse() == null || corridaDisponiveis.getResponse().getDisponiveis() == null || corridaDisponiveis.getResponse().getDisponiveis().length == 0) {
                listaCorridas = null;
                CorridasDisponiveisService.setCorridasDisponiveis(null);
            } else {
                listaCorridas = corridaDisponiveis.getResponse().getDisponiveis().clone();
                CorridasDisponiveisService.setCorridasDisponiveis(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CorridasDisponiveisObj.CorridaJson corrida = corridaDisponiveis.buscarCorridaMaisRecente(MainTaxistaActivity.this);
                        mostrarAceitarCorrida(corrida);
                    }
                });
            }
        } else {
            listaCorridas = null;
        }
    }

    /**
     * Opens the rides screen on the pending tab only when shouldFinishActivity in the base class
     * returns true.
     */
    private void mostrarCorridasPendentes(CorridasPendentesObj corridasPendentesObj) {

        if (super.shouldFinishActivity()) {
            Intent intent = new Intent(this, CorridasActivity.class);
            intent.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
            startActivity(intent);
        }
    }

    /**
     * Back is tracked from its first key-down, so the matching key-up, unless cancelled, sends the
     * user to the home screen instead of finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Uses commit, so the flag is written synchronously before the method returns.
     */
    public static void setRedirectAutorizacao(Context context, boolean redirectAutorizacao) {
        SharedPreferences preferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, redirectAutorizacao);
        editor.commit();
    }

    /**
     * Defaults to false when never set; onResume clears it after use, so the redirect happens only
     * once.
     */
    public boolean getRedirectAutorizacao() {
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, false);
    }

    /**
     * Picks the navigation app from the "pref_default_map_route" preference. "2" with Google Maps
     * installed targets Maps; "1" with Waze installed refreshes the GPS reading and targets Waze;
     * anything else opens a generic geo:0,0 view. The choice is logged as an analytics event, and
     * any exception from startActivity shows a no-map-app message.
     */
    public void abrirMapa() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultApp = sharedPreferences.getString("pref_default_map_route", null);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String appName = "Nenhum";
        if (Util.isMapsInstalled(getBaseContext()) && "2".equals(defaultApp)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.google.android.apps.maps");
            appName = "Google Maps";
        } else if (Util.isWazeInstalled(getBaseContext()) && "1".equals(defaultApp)) {

            LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData();

            intent.setPackage("com.waze");
            appName = "Waze";
        } else {
            intent.setData(Uri.parse("geo:0,0"));
        }
        Util.logGAEvent(((CustomApplication) getApplication()).getDefaultTracker(),
                getString(R.string.ga_interacao),
                getString(R.string.ga_interacao_abrir_mapa), appName, null);

        try {
            startActivity(intent);
        } catch (Exception e) {
            Util.showMessageAviso(this, R.string.nenhumAppMapaInstalado);
        }
    }

    /**
     * Lists the configured discount limits as choices, labelling 0 as no discount, and preselects
     * the current limit. Limits [0, 5, 10] with a current 5 preselect index 1; with no match,
     * index 0 is preselected. The checked item is passed to salvarDesconto.
     */
    private void exibirOpcoesDescontoMaximo() {
        Integer[] array_limite_descontos = configTaxistaObj.getLista_desconto();
        if (array_limite_descontos == null || array_limite_descontos.length <= 0) {
            return;
        }
        String[] descontos = new String[array_limite_descontos.length];
        int selectedPos = 0;
        for (int i = 0; i < array_limite_descontos.length; i++) {
            if (array_limite_descontos[i].equals(taxiObj.getDesconto_maximo())) {
                selectedPos = i;
            }
            descontos[i] = array_limite_descontos[i] == 0 ?
                    getString(R.string.sem_desconto_option) :
                    getString(R.string.percentual_de_desconto, array_limite_descontos[i]);
        }
        Util.showSingleChoiceDialog(this, getString(R.string.alerta_desconto_maximo_title),
                descontos, selectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        AlertDialog dlg = (AlertDialog) dialogInterface;
                        ListView listView = dlg.getListView();
                        int selected = listView.getCheckedItemPosition();
                        salvarDesconto(array_limite_descontos[selected]);
                    }
                });
    }

    /**
     * Sends the new limit to the server. Only a successful reply updates and saves the driver's
     * limit and refreshes the label on the handler. An error is shown only when the reply was not
     * successful and carries a non-empty message.
     */
    private void salvarDesconto(final Integer novo_desconto) {
        SalvarFiltrosService salvarFiltrosService = new SalvarFiltrosService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable response) {
                boolean showErro = true;
                if (response != null) {
                    DefaultObj defaultObj = (DefaultObj) response;
                    if (defaultObj.isSuccess()) {
                        // atualizar o taxiObj
                        showErro = false;
                        taxiObj.setDesconto_maximo(novo_desconto);
                        taxiObj.salvar(MainTaxistaActivity.this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                atualizarDescontoMaximoLabel();
                            }
                        });
                    }
                }
                if (showErro && !Util.ehVazio(erro)) {
                    Util.showMessageAviso(MainTaxistaActivity.this, erro);
                }
            }
        });
        SalvarFiltrosService.FiltrosObj obj = new SalvarFiltrosService.FiltrosObj();
        obj.setDesconto_maximo(novo_desconto);
        obj.setTaxista_id(taxiObj.getTaxistaID());
        salvarFiltrosService.enviar(obj);
    }
}
