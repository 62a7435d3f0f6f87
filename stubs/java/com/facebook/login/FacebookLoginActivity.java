// Stand-in for the Facebook login dialog: asks for an account name and returns it as token and
// user id, or an error when none was typed. Built in code, no layout.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookLoginActivity extends Activity {
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Ingresá con Facebook");
        EditText account = new EditText(this);
        account.setHint("Cuenta de Facebook");
        account.setSingleLine(true);
        Button next = new Button(this);
        next.setText("Continuar");
        next.setOnClickListener(v -> {
            String name = account.getText().toString().trim();
            Intent result = name.isEmpty()
                    ? new Intent().putExtra(EXTRA_ERROR, "No se ingresó ninguna cuenta de Facebook")
                    : new Intent().putExtra(EXTRA_TOKEN, name).putExtra(EXTRA_USER_ID, name);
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
