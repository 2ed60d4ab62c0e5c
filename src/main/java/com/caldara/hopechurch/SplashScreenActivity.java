/*
 * Replaces the splash's final navigation so the app opens HomeActivity rather than the default
 * drawer home.
 */
package com.caldara.hopechurch;

import android.content.Intent;

import com.caldara.tapwrench.SplashActivity;

public class SplashScreenActivity extends SplashActivity {

	@Override
	protected void startHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);        
        startActivity(intent);
	}

}
