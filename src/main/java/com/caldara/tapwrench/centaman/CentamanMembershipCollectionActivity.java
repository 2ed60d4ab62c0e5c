/*
 * Shows one swipeable page per membership member, starting at the member tapped on the card.
 * startingIntentWithExtras packs the member list, the start index and the config background colour
 * into the intent. onCreate unpacks them and builds a pager whose adapter creates one
 * CentamanMembershipCollectionFragment per member. It also tints the layout when a colour was
 * given.
 */
package com.caldara.tapwrench.centaman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMember;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class CentamanMembershipCollectionActivity extends BaseActivityWithInteraction {
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private CustomPagerAdapter pagerAdapter;

    ArrayList<CentamanMember> members;
    public String backgroundColor;
    private int memberIndex;

    public static Intent startingIntentWithExtras(ArrayList<CentamanMember> members, int memberIndex, CentamanConfig config, Context context) {
        Intent intent = Helpers.startingIntentWithConfig(config, CentamanMembershipCollectionActivity.class, true, context);
        // Screen name and title are both fixed to Membership Info.
        intent.putExtra("ScreenName", "Membership Info");
        intent.putExtra("ScreenTitle", "Membership Info");
        intent.putExtra(Parcels.CENTAMAN_MEMBERSHIP_COLLECTION.toString(), members);
        intent.putExtra(Parcels.CENTAMAN_MEMBERSHIP_MEMBER_INDEX.toString(), memberIndex);
        intent.putExtra(Parcels.BACKGROUND_COLOR.toString(), config.getBackgroundColor());

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centaman_membership_collection_activity);

        members = getIntent().getParcelableArrayListExtra(Parcels.CENTAMAN_MEMBERSHIP_COLLECTION.toString());
        // Missing extras fall back to no colour and the first member.
        backgroundColor = getIntent().getExtras().getString(Parcels.BACKGROUND_COLOR.toString(), "");
        memberIndex = getIntent().getExtras().getInt(Parcels.CENTAMAN_MEMBERSHIP_MEMBER_INDEX.toString(), 0);

        viewPager = findViewById(R.id.viewPager);
        pageIndicator = findViewById(R.id.pageIndicator);
        pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), members);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(memberIndex);
        // The dot indicator is attached only with two or more members; a single member shows no
        // dots.
        if (members.size() > 1) {
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setCurrentItem(memberIndex);
        }

        // The colour is applied only when set, and it must be in a form Color.parseColor accepts,
        // such as #RRGGBB.
        if (!StringUtil.isNullOrEmpty(backgroundColor)) {
            LinearLayout backgroundLayout = findViewById(R.id.membershipCollectionLayout);
            backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home arrow closes the activity, returning to the card.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter may discard off-screen pages and rebuild them through getItem. For
     * that reason each call builds a new fragment from the member at that position, using the
     * inherited module config.
     */
    private class CustomPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<CentamanMember> items;

        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CustomPagerAdapter(FragmentManager fm, ArrayList<CentamanMember> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            CentamanMember member = items.get(position);
            return CentamanMembershipCollectionFragment.newInstance(mModuleConfig, member);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
