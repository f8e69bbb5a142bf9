/*
 * Shows the terms text with the privacy link phrase turned into a tappable span that opens the
 * privacy policy screen. The accept and decline buttons get listeners that receive this activity.
 * acceptTerms stores the acceptance flag and opens the main screen only when accepted. In both
 * cases it finishes this screen, so it is not left on the back stack.
 */
package org.brividex.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import org.brividex.android.R;

import app.callbacks.AbstractBaseActivity;
import app.callbacks.TermsDeclineClickListener;
import app.config.AppPreferences;
import app.config.AppUtils;
import listeners.TermsAcceptClickListener;

public class TermsOfServiceActivity extends AbstractBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MaterialTextView termsText = findViewById(R.id.terms_text);
        final String privacyLink = AppUtils.getString(R.string.terms_privacy_link);
        final String termsContent = AppUtils.getFormattedString(R.string.terms_content_formatted, privacyLink);
        SpannableString termsSpannable = new SpannableString(termsContent);

        // The span opens the privacy policy screen. updateDrawState drops the underline that the
        // default link style adds.
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                TermsOfServiceActivity.this.startActivity(new Intent(TermsOfServiceActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The span covers the first occurrence of the link phrase in the formatted text. For
        // example, a 14-character phrase found at index 40 spans 40 to 54.
        final int startIndex = termsContent.indexOf(privacyLink);
        final int endIndex = startIndex + privacyLink.length();

        termsSpannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(termsSpannable);
        // LinkMovementMethod is what makes the span receive taps, and the transparent highlight
        // avoids a colored flash when it is pressed.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(Color.TRANSPARENT);

        MaterialButton acceptBtn = findViewById(R.id.terms_accept_btn);
        MaterialButton declineBtn = findViewById(R.id.terms_decline_btn);

        acceptBtn.setOnClickListener(new TermsAcceptClickListener(this));
        declineBtn.setOnClickListener(new TermsDeclineClickListener(this));
    }

    public void acceptTerms(boolean accepted) {
        if (accepted) {
            // commit writes synchronously, so the flag is stored before the main screen starts.
            AppPreferences.edit()
                    .putBoolean("never_show_terms_preference", true).commit();

            startActivity(new Intent(TermsOfServiceActivity.this, MainActivity.class));
        }

        // finish runs whether or not the terms were accepted, so declining also closes the screen.
        finish();
    }

    @Override
    public String getScreenTitle() {
        return AppUtils.getString(R.string.terms_title);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_terms_of_service;
    }
}
