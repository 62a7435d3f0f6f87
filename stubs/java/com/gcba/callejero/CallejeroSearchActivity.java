// Stand-in for the callejero (street search) library's search screen: returns the typed address.
// Built in code, no layout.
package com.gcba.callejero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CallejeroSearchActivity extends Activity {
    /** Set by CallejeroManager from the options. */
    public static final String EXTRA_ONLY_FROM_CABA = "com.gcba.callejero.ONLY_FROM_CABA";
    /** Result extra: the typed text. */
    public static final String EXTRA_QUERY = "com.gcba.callejero.QUERY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Buscar dirección");
        EditText query = new EditText(this);
        query.setHint(getIntent().getBooleanExtra(EXTRA_ONLY_FROM_CABA, false)
                ? "Calle y altura en CABA" : "Calle y altura");
        query.setSingleLine(true);
        Button search = new Button(this);
        search.setText("Buscar");
        search.setOnClickListener(v -> {
            String text = query.getText().toString().trim();
            if (text.isEmpty()) {
                query.setError("Ingresá una dirección");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_QUERY, text));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }
}
