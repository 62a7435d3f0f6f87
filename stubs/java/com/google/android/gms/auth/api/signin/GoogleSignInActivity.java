// Stand-in for the Google account chooser: asks for an account name and returns it (no account
// when none was typed), together with the request's extras. Built in code, no layout.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GoogleSignInActivity extends Activity {
    /** Set by GoogleSignInClient and copied to the result. */
    public static final String EXTRA_ID_TOKEN_REQUESTED = "com.google.android.gms.auth.api.signin.ID_TOKEN_REQUESTED";
    public static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ingresá con Google");
        EditText account = new EditText(this);
        account.setHint("Correo electrónico");
        account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button next = new Button(this);
        next.setText("Continuar");
        next.setOnClickListener(v -> {
            String name = account.getText().toString().trim();
            Intent result = new Intent().putExtras(getIntent());
            if (!name.isEmpty()) {
                result.putExtra(EXTRA_ACCOUNT, name);
            }
            setResult(RESULT_OK, result);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(account);
        layout.addView(next);
        setContentView(layout);
    }
}
