package com.caldara.tapwrench.centaman;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.shared.TWBaseFragment;
import com.caldara.tapwrench.util.StringUtil;

/**
 * This is the subclassable base class for every CentamanFragment type.
 */
public class CentamanFragment extends TWBaseFragment {
    public CentamanMembership membership;
    protected CentamanFragmentListener mListener;
    CentamanConfig centamanConfig;
    ImageView mBannerImageView;

    /**
     * Resolves the Centaman config and loads the banner image.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Instantiate the correct flavor of membership config.
        if (mModuleConfig instanceof CentamanConfig)
            centamanConfig = (CentamanConfig) mModuleConfig;
        else
            centamanConfig = new CentamanConfig(mModuleConfig.config);

        // Safe to call here because onActivityCreated runs after onCreateView, so getView is
        // non-null.
        updateBannerImage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default layout; subclasses override this to inflate their own.
        return inflater.inflate(R.layout.centaman_sign_up, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner view goes with the layout; a recreated layout is looked up again.
        mBannerImageView = null;
    }


    /**
     * Subclasses override to allow going back.
     */
    public Boolean canGoBack() {
        // With false, CentamanActivity.onBackPressed finishes the activity.
        return false;
    }


    /**
     * Called to update the banner.  Fragment MUST be visible onscreen
     * when this is called.
     */
    public void updateBannerImage() {

        // Look up the banner view lazily.
        if (mBannerImageView == null)
        {
             // getView throws a NullPointerException here if the view hasn't been created yet.
             mBannerImageView = getView().findViewById(R.id.bannerImageView);
         }

        // Layouts without a bannerImageView show no banner.
        if (mBannerImageView == null)
            return;

        if (StringUtil.isNullOrEmpty(this.centamanConfig.getBanner())) {
            this.mBannerImageView.setVisibility(View.GONE);
        } else {
            // Try to look up the drawable by name, but we might not find it.
            int banner = getResources().getIdentifier(this.centamanConfig.getBanner(), "drawable", this.mActionsHandler.getMyPackageName());

            // If no drawable matches the name, hide the banner.
            if (banner <= 0)
                this.mBannerImageView.setVisibility(View.GONE);
            else {
                // fit and centerCrop scale the image to the view's measured size.
                TapWrenchApplication.getInstance().getPicasso().load(banner).fit().centerCrop().into(this.mBannerImageView);
            }
        }
    }

}
