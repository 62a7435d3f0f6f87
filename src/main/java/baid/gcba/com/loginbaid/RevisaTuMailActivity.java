package baid.gcba.com.loginbaid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This class is to show to the user that he needs to check the mail
 * that the backend is sending to him to complete some action.
 *
 */

public class RevisaTuMailActivity extends Activity {

    private String textToShow;
    private ImageView closeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisa_tu_mail);

        // The "TextToShow" extra is optional.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
            this.textToShow = bundle.getString("TextToShow");

        init();

        listeners();
    }

    private void listeners() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void init() {
        closeIcon = findViewById(R.id.revisa_tu_email_close_icon_id);

        // The layout's own text is replaced only when the extra was given.
        if (textToShow != null) {
            TextView textView = findViewById(R.id.showing_text);
            textView.setText(textToShow);
        }
    }
}
