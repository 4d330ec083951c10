/*
 * Lets the user write a suggestion about a topic and send it by email. onCreate reads a language
 * flag, a recipient address and the topic from the launching intent's extras, applies the locale
 * before inflating the form, and wires both buttons to onClick. Back closes the screen; submit
 * hands the text to a mail app through a mailto intent.
 */
package com.BravoRix.hkpeople_hkaffairs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

public class SubmitActivity extends Activity implements View.OnClickListener{

    private Button btnBack;
    private Button btnSubmit;
    private EditText editbox;

    String topic;
    String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras; a missing email or topic comes back null and
        // then shows up as the text null in the address or subject.
        Bundle bundle = getIntent().getExtras();
        boolean lang = bundle.getBoolean("lang");
        email = bundle.getString("email");
        topic = bundle.getString("topic");

        // Change Language
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // getBoolean returns false when the key is missing, so the Chinese locale is the default.
        if (lang == true)
        {
            conf.locale = Locale.ENGLISH;
        }else{
            conf.locale = Locale.CHINESE;
        }
        res.updateConfiguration(conf, dm);

        setContentView(R.layout.submitactivity);

        // Get object from submitactivity.xml

        btnBack = findViewById(R.id.btnBack_S);
        btnSubmit = findViewById(R.id.btnSubmit_S);
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        editbox = findViewById(R.id.etSuggestion);

        // Set background
        LinearLayout llsubmit = findViewById(R.id.ll_submit);
        llsubmit.setBackgroundResource(R.drawable.back1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id.
        if (v.getId() == R.id.btnBack_S) {
            finish();
        }
        if (v.getId() == R.id.btnSubmit_S) {

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");

            // Example: the topic Budget gives the subject Suggestion of Budget.
            intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion of " + topic);
            intent.putExtra(Intent.EXTRA_TEXT, editbox.getText());
            // The recipient comes from the email extra; NEW_TASK starts the mail app in its own
            // task.
            intent.setData(Uri.parse("mailto:"+email));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
