/*
 * Base for the single-text screens: subclasses give a title resource and a text, and onCreate puts
 * them in the tela_simples layout.
 */
package br.com.zaldarel.taxi.taximachine.taxista;

import android.os.Bundle;
import android.widget.TextView;

import br.com.zaldarel.taxi.taximachine.BaseFragmentActivity;
import br.com.zaldarel.taxi.taximachine.R;

/**
 * A screen that shows a title and one text.
 */
public abstract class TelaTextoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_simples);
        ((TextView) findViewById(R.id.txtTitulo)).setText(getTitulo());
        ((TextView) findViewById(R.id.txtConteudo)).setText(getConteudo());
    }

    /**
     * A string resource id, passed to setText as a resource rather than as text.
     */
    protected abstract int getTitulo();

    protected abstract String getConteudo();
}
