/*
 * Shows the exhibits module's code-search message above a code field; the Go button trims the
 * entered text and, when anything is left, hides the keyboard and finishes with RESULT_OK and the
 * code in the result intent. startingIntentWithExtras builds the intent that opens it, with the
 * module config and its ScreenName.
 */
package com.caldara.tapwrench.exhibits_v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;

/**
 * Takes an exhibit code and returns it to the caller as "arg.Exhibits.QuickAccessCode".
 */
public class ExhibitsQuickAccessActivity extends BaseActivityWithInteraction {
    public static final String ARG_QUICK_ACCESS_CODE = "arg.Exhibits.QuickAccessCode";

    public static Intent startingIntentWithExtras(ModuleConfig config, Context context) {
        Intent intent = Helpers.startingIntentWithConfig(config, ExhibitsQuickAccessActivity.class, context);
        intent.putExtra("ScreenName", "Exhibit Code");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibits_quick_access);

        // The generic config map is wrapped as ExhibitsModuleConfig to read the exhibit-specific
        // message.
        ExhibitsModuleConfig config = new ExhibitsModuleConfig(mModuleConfig.config);
        ((TextView) findViewById(R.id.quickAccessMessageTextView)).setText(config.getExhibitCodeSearchMessage());

        final EditText codeEditText = findViewById(R.id.quickAccessCodeEditText);
        findViewById(R.id.quickAccessGoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeEditText.getText().toString().trim();
                // Input of only spaces trims to empty, so the tap is ignored and the screen stays
                // open without a result.
                if (code.length() == 0) {
                    return;
                }
                // The keyboard is hidden before the result is set and the screen closes.
                hideSoftKeyboard();
                Intent result = new Intent();
                result.putExtra(ARG_QUICK_ACCESS_CODE, code);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
