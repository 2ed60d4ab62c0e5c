/*
 * Shows a custom home fragment that hides the host's action bar while its view exists and shows it
 * again when the view is destroyed. Its three image buttons share one click handler. That handler
 * toggles the host's drawer, asks to open a giving web page, or opens a fixed bulletins module.
 */
package com.caldara.hopechurch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.shared.TWBaseFragment;
import com.caldara.tapwrench.util.AppConfig;

public class HopeHomeFragment extends TWBaseFragment implements View.OnClickListener {
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
				
		return layoutInflater.inflate(R.layout.fragment_hope_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// A detached fragment has no activity to take the action bar from, so setup stops before
		// the buttons get listeners.
		if (getActivity() == null) return;

		ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		
		if (bar != null) {
			bar.hide(); // hide main tw header
		}
		
		final ImageButton homeButton = view.findViewById(R.id.homeButton2);
		homeButton.setOnClickListener(this);
		
		final ImageButton giveButton = view.findViewById(R.id.giveButton2);
		giveButton.setOnClickListener(this);
		
		final ImageButton bulletinsButton = view.findViewById(R.id.bulletinsButton2);
		bulletinsButton.setOnClickListener(this);
		
	}
	
	@Override
	public void onDestroyView() {
	
		// Restores the header hidden in onViewCreated, so other screens in the same activity keep
		// it.
		super.onDestroyView();
		if (getActivity() == null) return;

		ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		
		if (bar != null) {
			bar.show(); // reshow the main tw header
		}
		
	}
	
	
	@Override
	public void onClick(View button) {
		
		if (getActivity() == null) return;
		
		// Assumes the host is a DrawerNavigationActivity; any other host makes this cast throw
		// ClassCastException.
		DrawerNavigationActivity activity = (DrawerNavigationActivity) getActivity();
		
		int id = button.getId();
		
		if (id == R.id.homeButton2) {
			// show menu:
			activity.toggleDrawer();
		}
		else if (id == R.id.giveButton2) {
			// open url:
			mActionsHandler.askToOpenBrowserWithUrl("http://www.church.example/app-give");
		}
		else if (id == R.id.bulletinsButton2) {
			// open bulletins module:
			ModuleConfig config = AppConfig.getModuleConfigForID(216073);
			
			// Returns quietly when the module ID is not configured; otherwise the module is
			// registered as current before its intent is built.
			if (config == null) return;

			TapWrenchApplication.getInstance().setCurrentModule(config);

			Intent intent = Helpers.startingIntentWithConfig(config, activity);
	        startActivity(intent);
		}
	}

}
