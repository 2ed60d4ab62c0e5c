/*
 * Collects a verification code and returns it to the screen that started it as an activity result.
 * startingIntentWithExtras builds the launch intent from the config and adds the screen name and
 * title extras. setup focuses the code field and listens for its keys, and Enter sends back the
 * typed text under "VerificationCode" with RESULT_OK. Back and the home button finish without
 * setting a result, so the caller receives the default canceled result.
 */
package com.caldara.tapwrench.centaman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;

public class CentamanVerificationActivity extends BaseActivityWithInteraction implements View.OnKeyListener {

    public CentamanMembership membership;

    public static Intent startingIntentWithExtras(final CentamanConfig config, Context context) {
        Intent i = Helpers.startingIntentWithConfig(config, CentamanVerificationActivity.class, true, context);
        i.putExtra("ScreenName", "Verification Code");
        i.putExtra("ScreenTitle", "Verification Code");

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centaman_code_entry);
        setup();
    }

    private void setup() {
        TextView verificationCodeTextView = findViewById(R.id.verificationCode);
        verificationCodeTextView.requestFocus();
        verificationCodeTextView.setOnKeyListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The text is sent exactly as typed, with no trimming and no check for empty input.
     */
    private void returnVerificationCode() {
        TextView verificationCodeTextView = findViewById(R.id.verificationCode);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("VerificationCode",verificationCodeTextView.getText().toString());
        setResult(Activity.RESULT_OK,returnIntent);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter is handled, so one press returns the code once;
        // returning true stops the field from also taking the Enter itself.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
            returnVerificationCode();
            return true;
        }

        return false;
    }
}
