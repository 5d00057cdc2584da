/*
 * Final first-run screen, built from a three-question accordion and two exit buttons. Tapping a
 * question row opens or closes its answer, turns its question orange and bold, and flips its
 * arrow. The same tap closes and resets the other two questions, so at most one answer is open.
 * Both buttons store HasIntroed as true in the default shared preferences. Skip then opens
 * MainActivity and login opens LoginActivity, and either way this screen finishes.
 */
package com.ralbetra.browser.via.firstrun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.browser.MainActivity;
import com.ralbetra.browser.R;
import com.ralbetra.browser.via.LoginActivity;
import com.ralbetra.browser.via.WebviewActivity;
import com.ralbetra.browser.via.text.LinkClickListener;
import com.ralbetra.browser.via.text.LinkTextBuilder;

public class LastScreenActivity extends Activity {
    /**
     * Questions one to three and the text answers one and three; answer two is a LinearLayout
     * found locally, not a field.
     */
    private TextView q1Text, q2Text, q3Text, a1Text, a3Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last_screen);

        //region Text replacer
        final LinkClickListener linkClickListener = new LinkClickListener() {
            @Override
            public void onClick(View view) {
                // The first answer's link opens WebviewActivity on a fixed site address, with the
                // same task flags used elsewhere in the first-run flow.
                final Intent intent = new Intent(LastScreenActivity.this, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url","https://company.example/");
                startActivity(intent);
            }
        };
        // The fre_mango_a1 string must contain <LINK>…</LINK>; that span becomes the clickable
        // part wired to linkClickListener.
        final SpannableString linkText = LinkTextBuilder.build(getResources().getString(R.string.fre_mango_a1),
                new LinkTextBuilder.LinkTarget("<LINK>", "</LINK>", linkClickListener));
        a1Text = findViewById(R.id.a1_textview);
        a1Text.setText(linkText);
        // Needed so taps on the span reach linkClickListener.
        a1Text.setMovementMethod(LinkMovementMethod.getInstance());

        a3Text = findViewById(R.id.a3_textview);
        // getText keeps any styling spans in the resource text, which getString would drop.
        a3Text.setText(this.getText(R.string.fre_mango_a3));
        //endregion


        //region Q & A Interactions
        q1Text = findViewById(R.id.q1_textview);
        q2Text = findViewById(R.id.q2_textview);
        q3Text = findViewById(R.id.q3_textview);
        final ImageView i1_imageView = findViewById(R.id.i1_imageview);
        final ImageView i2_imageView = findViewById(R.id.i2_imageview);
        final ImageView i3_imageView = findViewById(R.id.i3_imageview);
        // All three arrows start pointing down; each one is switched to up only while its answer
        // is open.
        i1_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
        i2_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
        i3_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
        final LinearLayout fre_question1_ll = findViewById(R.id.fre_question1_linearlayout);
        final LinearLayout fre_question2_ll = findViewById(R.id.fre_question2_linearlayout);
        final LinearLayout fre_question3_ll = findViewById(R.id.fre_question3_linearlayout);
        final LinearLayout a2_ll = findViewById(R.id.a2_linearLayout);

        // The answer's visibility is the only open/closed state; any value other than VISIBLE,
        // including INVISIBLE, counts as closed and opens it.
        fre_question1_ll.setOnClickListener(v -> {
            if (a1Text.getVisibility() != View.VISIBLE) {
                q1Text.setTextColor(getResources().getColor(R.color.orange));
                q1Text.setTypeface(null, Typeface.BOLD);
                a1Text.setVisibility(View.VISIBLE);
                i1_imageView.setBackgroundResource(R.drawable.mango_up_arrow);
            } else {
                q1Text.setTextColor(getResources().getColor(R.color.text_black));
                q1Text.setTypeface(null, Typeface.NORMAL);
                a1Text.setVisibility(View.GONE);
                i1_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
            }
            // The other two questions and answers are reset on every tap whether or not they were
            // open, which is what keeps a single answer open.
            q2Text.setTextColor(getResources().getColor(R.color.text_black));
            q2Text.setTypeface(null, Typeface.NORMAL);
            q3Text.setTextColor(getResources().getColor(R.color.text_black));
            q3Text.setTypeface(null, Typeface.NORMAL);
            a2_ll.setVisibility(View.GONE);
            a3Text.setVisibility(View.GONE);
            i2_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
            i3_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
        });

        // Same toggle as question one, but the answer is the a2_ll layout rather than a text view.
        fre_question2_ll.setOnClickListener(v -> {
            if (a2_ll.getVisibility() != View.VISIBLE) {
                q2Text.setTextColor(getResources().getColor(R.color.orange));
                q2Text.setTypeface(null, Typeface.BOLD);
                a2_ll.setVisibility(View.VISIBLE);
                i2_imageView.setBackgroundResource(R.drawable.mango_up_arrow);
            } else {
                q2Text.setTextColor(getResources().getColor(R.color.text_black));
                q2Text.setTypeface(null, Typeface.NORMAL);
                a2_ll.setVisibility(View.GONE);
                i2_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
            }
            q1Text.setTextColor(getResources().getColor(R.color.text_black));
            q1Text.setTypeface(null, Typeface.NORMAL);
            q3Text.setTextColor(getResources().getColor(R.color.text_black));
            q3Text.setTypeface(null, Typeface.NORMAL);
            a1Text.setVisibility(View.GONE);
            a3Text.setVisibility(View.GONE);
            i1_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
            i3_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
        });

        // Same toggle for question three, which closes answers one and two.
        fre_question3_ll.setOnClickListener(v -> {
            if (a3Text.getVisibility() != View.VISIBLE) {
                q3Text.setTextColor(getResources().getColor(R.color.orange));
                q3Text.setTypeface(null, Typeface.BOLD);
                a3Text.setVisibility(View.VISIBLE);
                i3_imageView.setBackgroundResource(R.drawable.mango_up_arrow);
            } else {
                q3Text.setTextColor(getResources().getColor(R.color.text_black));
                q3Text.setTypeface(null, Typeface.NORMAL);
                a3Text.setVisibility(View.GONE);
                i3_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
            }
            q1Text.setTextColor(getResources().getColor(R.color.text_black));
            q1Text.setTypeface(null, Typeface.NORMAL);
            q2Text.setTextColor(getResources().getColor(R.color.text_black));
            q2Text.setTypeface(null, Typeface.NORMAL);
            a1Text.setVisibility(View.GONE);
            a2_ll.setVisibility(View.GONE);
            i1_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
            i2_imageView.setBackgroundResource(R.drawable.mango_down_arrow);
        });
        //endregion

        //region Screen Buttons
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final Button skipButton = findViewById(R.id.skip_button);

        skipButton.setOnClickListener(v -> {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the flag is already readable when MainActivity starts.
            sharedPref.edit().putBoolean("HasIntroed", true).apply();
            final Intent intent = new Intent(LastScreenActivity.this, MainActivity.class);
            // The task flags plus finish() keep Back from returning to the first-run screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

        final Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(v -> {
            // The login path also marks the intro as done, so leaving by either button has the
            // same effect on HasIntroed.
            sharedPref.edit().putBoolean("HasIntroed", true).apply();
            final Intent intent = new Intent(LastScreenActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
        //endregion
    }
}
