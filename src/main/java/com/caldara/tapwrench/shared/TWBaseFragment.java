package com.caldara.tapwrench.shared;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.IFragmentInteractionListener;
import com.caldara.tapwrench.util.TWResourcesHelper;

/**
 * Base of the app's fragments: the module config comes from the arguments that
 * Helpers.newInstance sets, else from the host activity; the host serves mActionsHandler.
 */
public abstract class TWBaseFragment extends Fragment {
    protected ModuleConfig mModuleConfig;
    protected IFragmentInteractionListener mActionsHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentInteractionListener) {
            mActionsHandler = (IFragmentInteractionListener) context;
        }
        if (getArguments() != null) {
            mModuleConfig = getArguments().getParcelable(Helpers.ARG_CONFIG);
        }
        if (mModuleConfig == null && context instanceof BaseActivity) {
            mModuleConfig = ((BaseActivity) context).mModuleConfig;
        }
        if (mModuleConfig == null) {
            mModuleConfig = TapWrenchApplication.getInstance().getCurrentModule();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Helpers.newInstance(..., true) asks for the Up button, as the intents' flag does.
        if (getArguments() != null && getArguments().getBoolean(Helpers.ARG_SHOW_UP)
                && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActionsHandler = null;
    }

    /**
     * Shows the config's banner drawable in the view, or hides the view when there is none.
     */
    protected void updateBannerImage(ModuleConfig config, ImageView imageView) {
        if (imageView == null || getContext() == null) {
            return;
        }
        int drawableId = new TWResourcesHelper(getResources(), getContext().getPackageName()).getDrawableId(config.getBanner());
        if (drawableId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(drawableId);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
