/*
 * Taxi availability with its server code and label resource; getText turns a server code back into
 * its label.
 */
package br.com.zaldarel.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.zaldarel.taxi.taximachine.R;

public enum StatusTaxiEnum {
    LIVRE("L", R.string.livre),
    OCUPADO("O", R.string.ocupado);

    private final String data;
    private final int texto;

    StatusTaxiEnum(String data, int texto) {
        this.data = data;
        this.texto = texto;
    }

    public String getData() {
        return data;
    }

    public static String getText(String data, Context context) {
        for (StatusTaxiEnum status : values()) {
            if (status.data.equals(data)) {
                return context.getString(status.texto);
            }
        }
        // An unknown or null code gives an empty label rather than an exception.
        return "";
    }
}
