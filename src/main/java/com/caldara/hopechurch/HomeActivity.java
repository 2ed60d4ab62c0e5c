/*
 * Hosts the church home screen. It loads the app configuration, fills the navigation drawer with
 * module entries, and turns taps on the give, bulletins and home buttons into opening a module or
 * the drawer. Both module handlers set the application's current module before starting that
 * module's activity.
 */
package com.caldara.hopechurch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.AppConfig;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
	    // Must run before the button handlers below query AppConfig for module configs.
	    AppConfig.load(this);
		// The drawer opens each module as the drawer home's does.
		DrawerNavigationActivity.listModules(this, findViewById(R.id.drawerListView),
				findViewById(R.id.drawer_list));
    }
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
	@Override
    protected void onPause() {
	    super.onPause();
    }

	/**
	 * Picks the first configured LINK module, so with two link modules only the first opens; with
	 * none the tap does nothing.
	 */
	public void giveButtonTapped(View v) {

		ArrayList<ModuleConfig> configs = AppConfig.getAllModuleConfigFor(ModuleConfig.LINK);
        if (configs.size() == 0) {
            return;
        }
        ModuleConfig config = configs.get(0);
		TapWrenchApplication.getInstance().setCurrentModule(config);
		Intent intent = new Intent(HomeActivity.this, config.getActivity());
        
        startActivity(intent);
	}
	
	
	/**
	 * Looks up one fixed module ID; if that module is not configured, the tap is ignored.
	 */
	public void bulletinsButtonTapped(View v) {
		
		ModuleConfig config = AppConfig.getModuleConfigForID(216073);
		if (config == null) {
			return;
		}
		TapWrenchApplication.getInstance().setCurrentModule(config);

		Intent intent = new Intent(HomeActivity.this, config.getActivity());
		
		Log.d("TAG", "~~~~ intent: " + config.getActivity());
		startActivity(intent);
	}
	
	
	
	/**
	 * Opens the drawer only when both the drawer layout and its panel exist in the current layout;
	 * otherwise the tap has no effect.
	 */
	public void homeButtonTapped(View v) {
		
		DrawerLayout drawerLayout;
		RelativeLayout drawerPanel;
		  
		drawerLayout = findViewById(R.id.drawerListView);
		drawerPanel = findViewById(R.id.drawPhi); 
		  
		if(drawerLayout != null && drawerPanel != null) 
			drawerLayout.openDrawer(drawerPanel);
	}
}
