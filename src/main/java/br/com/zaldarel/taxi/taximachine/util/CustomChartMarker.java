/*
 * Chart marker whose text shows the highlighted entry's y value as money in the stored currency
 * sigla.
 */
package br.com.zaldarel.taxi.taximachine.util;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import br.com.zaldarel.taxi.taximachine.R;
import br.com.zaldarel.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;

/**
 * Shows the highlighted day's earnings above its bar.
 */
public class CustomChartMarker extends MarkerView {
    private final TextView txtValor;

    public CustomChartMarker(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain txtValorMarker, else the field is null.
        txtValor = findViewById(R.id.txtValorMarker);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        txtValor.setText(Util.formatarMoeda((double) e.getY(), ConfiguracaoTaxistaSetupObj.carregar(getContext()).getSiglaMoeda()));
        // Called after the text is set so the library measures and lays out the marker with the
        // new text.
        super.refreshContent(e, highlight);
    }
}
