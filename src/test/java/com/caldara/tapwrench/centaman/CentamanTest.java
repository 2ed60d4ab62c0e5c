/*
 * Robolectric tests for the membership card. The sign-up form looks up a membership through the
 * CMS and keeps the result in the "CentamanMembership" SharedPreferences. A code the CMS records
 * as mailed is typed into CentamanVerificationActivity. A verified card shows a barcode and opens
 * a pager of members. Other tests cover deleting the card from its info screen, the activation
 * limit, network answers that arrive after a screen is gone, fragment view recreation, the stored
 * model's update and reset rules, and expiry thresholds. The tests build a new CentamanMembership
 * from the context to read what is stored at that moment.
 */
package com.caldara.tapwrench.centaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMember;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CentamanVerificationHandler;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CentamanTest {
    /**
     * Sign-up address used with membership number 500100, whose membership has three members.
     */
    private static final String GRACE = "grace.okafor@example.com";
    /**
     * Base URL of the CMS, used to query the mails it has recorded.
     */
    private String cms;

    @Before
    public void setUp() {
        cms = AppTest.startCms();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private CentamanConfig config() {
        return (CentamanConfig) AppConfig.getAllModuleConfigFor(CentamanConfig.CENTAMAN).get(0);
    }

    private CentamanActivity open() {
        return start().get();
    }

    private ActivityController<CentamanActivity> start() {
        Intent intent = Helpers.startingIntentWithConfig(config(), config().getActivity(), context());
        return Robolectric.buildActivity(CentamanActivity.class, intent).setup();
    }

    /**
     * Fills email, last name and member ID, then taps lookup. An empty field makes the form show
     * "All fields are required." instead of sending a request.
     */
    private void signUp(Activity activity, String email, String lastName, String memberId) {
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextLastName)).setText(lastName);
        ((EditText) activity.findViewById(R.id.editTextMemberID)).setText(memberId);
        activity.findViewById(R.id.btnLookupMembership).performClick();
    }

    private void waitForToast(String text) {
        AppTest.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fetches the JSON array of mails the CMS has recorded for the address. signUpGrace treats the
     * last entry as the newest and reads its Code field.
     */
    private JSONArray mails(String email) throws Exception {
        try (InputStream in = new URL(cms + "/api/v3/centaman/verification/mails?email=" + email).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs Grace up and returns the code the service was asked to mail her. */
    private String signUpGrace(CentamanActivity activity) throws Exception {
        // The count before sign-up lets the wait below tell this sign-up's mail from earlier ones.
        int sent = mails(GRACE).length();
        signUp(activity, GRACE, "Okafor", "500100");
        waitForToast("Membership Found");
        // The poll lambda cannot throw the checked exception from mails, so it is rethrown as an
        // AssertionError.
        AppTest.waitUntil(() -> {
            try {
                return mails(GRACE).length() > sent;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray all = mails(GRACE);
        return all.getJSONObject(all.length() - 1).getString("Code");
    }

    /** Taps Verify, types the code into the code screen and hands its result back to the card. */
    private void enterCode(CentamanActivity activity, String code) {
        activity.findViewById(R.id.verifyButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Verify starts the code screen for result, and that intent is used to build the code
        // screen.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        CentamanVerificationActivity entry = Robolectric.buildActivity(CentamanVerificationActivity.class, request).setup().get();
        TextView field = entry.findViewById(R.id.verificationCode);
        field.setText(code);
        // Pressing Enter in the code field submits it, and the code screen sets its result.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Feeds the code screen's result code and intent to the card as the framework would.
        shadow.receiveResult(request, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        // Idles the looper so the card applies the result before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View memberRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // getView with a null convertView inflates and binds a fresh row for the position, with no
        // list layout needed.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void signUpFormChecksFieldsAndLooksTheMembershipUp() {
        CentamanActivity activity = open();
        // The empty last name is caught before any lookup, so the toast is set at once and no wait
        // is needed.
        signUp(activity, GRACE, "", "500100");
        assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());

        signUp(activity, GRACE, "Okafor", "999999");
        // An unknown member ID keeps the form on screen and stores no membership.
        waitForToast(context().getString(R.string.centaman_member_not_found));
        assertNotNull(activity.findViewById(R.id.btnLookupMembership));
        assertFalse(new CentamanMembership(context()).isPresent);

        signUp(activity, GRACE, "Okafor", "500100");
        waitForToast("Membership Found");
        // The card replaces the form only after the lookup answer arrives, so its views are polled
        // for.
        AppTest.waitUntil(() -> activity.findViewById(R.id.membershipID) != null);
        assertEquals("500100", ((TextView) activity.findViewById(R.id.membershipID)).getText().toString());
        assertEquals("Number of Children - 2", ((TextView) activity.findViewById(R.id.membershipChildrenNumber)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifyButton).getVisibility());

        ListView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View row = memberRow(activity, 1);
        assertEquals("Daniel Okafor", ((TextView) row.findViewById(R.id.memberName)).getText().toString());
        assertEquals("500101", ((TextView) row.findViewById(R.id.memberMembershipNumber)).getText().toString());
        assertEquals("Family Membership - Child", ((TextView) row.findViewById(R.id.memberMembershipType)).getText().toString());
        assertEquals("Expires Jun 30, 2099", ((TextView) row.findViewById(R.id.memberMembershipExpires)).getText().toString());
        // Expiry in 2099 is far off, so the expiration message is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.expirationMessageView).getVisibility());
    }

    @Test
    public void expiredMembershipShowsTheRenewMessage() {
        CentamanActivity activity = open();
        signUp(activity, "tom.hale@example.com", "Hale", "500200");
        waitForToast("Membership Found");
        AppTest.waitUntil(() -> activity.findViewById(R.id.list) != null);
        // Row 0 has expired, so it shows the renew message. This membership shows no children
        // count.
        View row = memberRow(activity, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.expirationMessageView).getVisibility());
        assertEquals(context().getString(R.string.centaman_membership_has_expired),
                ((TextView) row.findViewById(R.id.expirationMessageTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.membershipChildrenNumber).getVisibility());
    }

    @Test
    public void mailedCodeVerifiesTheCardAndOpensTheMemberPager() throws Exception {
        CentamanActivity activity = open();
        String code = signUpGrace(activity);
        AppTest.waitUntil(() -> activity.findViewById(R.id.verifyButton) != null);

        // Details open only once verified.
        ListView list = activity.findViewById(R.id.list);
        // Before verification, a member tap starts nothing.
        list.performItemClick(memberRow(activity, 1), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Appending "0" gives a wrong code, so the card stays unverified and keeps its verify
        // button.
        enterCode(activity, code + "0");
        assertFalse(new CentamanMembership(context()).isVerified);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifyButton).getVisibility());

        enterCode(activity, code);
        assertTrue(new CentamanMembership(context()).isVerified);
        assertEquals(View.GONE, activity.findViewById(R.id.verifyButton).getVisibility());
        ImageView barcode = activity.findViewById(R.id.barcodeView);
        // Once verified, the card draws a barcode bitmap 256 pixels wide.
        assertEquals(256, ((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth());

        list.performItemClick(memberRow(activity, 1), 1, 1);
        // A tap now opens the member pager, positioned on the tapped member, index 1.
        Intent pagerIntent = shadowOf(activity).getNextStartedActivity();
        CentamanMembershipCollectionActivity pager = Robolectric.buildActivity(CentamanMembershipCollectionActivity.class, pagerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        assertEquals(1, viewPager.getCurrentItem());
        // instantiateItem returns the page fragment, and its view holds that member's name,
        // number, photo and barcode.
        View daniel = ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).getView();
        assertEquals("Daniel Okafor", ((TextView) daniel.findViewById(R.id.textMemberName)).getText().toString());
        assertEquals("500101", ((TextView) daniel.findViewById(R.id.textBarcode)).getText().toString());
        assertEquals(View.VISIBLE, daniel.findViewById(R.id.memberPhotoView).getVisibility());
        assertNotNull(((ImageView) daniel.findViewById(R.id.imageBarcode)).getDrawable());
        View ruth = ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2)).getView();
        // The member at index 2 has no photo, so the photo view is hidden and placeholder text
        // shows.
        assertEquals(View.GONE, ruth.findViewById(R.id.memberPhotoView).getVisibility());
        assertEquals(context().getString(R.string.centaman_no_member_photo_text),
                ((TextView) ruth.findViewById(R.id.noPhotoTextView)).getText().toString());
    }

    @Test
    public void infoDeleteClearsTheMembershipAndShowsTheForm() throws Exception {
        CentamanActivity activity = open();
        signUpGrace(activity);
        AppTest.waitUntil(() -> activity.findViewById(R.id.membershipID) != null);

        ShadowActivity shadow = shadowOf(activity);
        // Menu item 0 opens the info screen for result. It shows the venue name from the config.
        shadow.clickMenuItem(0);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        CentamanCardFlipsideActivity info = Robolectric.buildActivity(CentamanCardFlipsideActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(config().getName(), ((TextView) info.findViewById(R.id.venueName)).getText().toString());

        // Menu item 1 asks for confirmation, and the positive button deletes the card and finishes
        // the info screen.
        shadowOf(info).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
        // Passing the info screen's result back makes the card return to the form. The stored
        // membership is cleared, email included.
        shadow.receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppTest.waitUntil(() -> activity.findViewById(R.id.btnLookupMembership) != null);
        CentamanMembership stored = new CentamanMembership(context());
        assertFalse(stored.isPresent);
        assertNull(stored.getEmail());
    }

    @Test
    public void refreshPastTheActivationLimitStillUpdatesButANewDeviceIsRefused() {
        // Mia's membership has one activation left.
        CentamanActivity activity = open();
        signUp(activity, "mia.brandt@example.com", "Brandt", "500300");
        waitForToast("Membership Found");
        AppTest.waitUntil(() -> activity.findViewById(R.id.list) != null);

        // Empties the stored member list so the refresh from menu item 2 has to refill it.
        context().getSharedPreferences("CentamanMembership", Context.MODE_PRIVATE).edit().putString("Members", "[]").commit();
        shadowOf(activity).clickMenuItem(2);
        String limit = context().getString(R.string.centaman_activation_limit_reached);
        // The refresh reports the activation limit, yet the list and the stored members are
        // refilled with one member.
        waitForToast(limit);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new CentamanMembership(context()).members.size());

        // reset(false) drops the membership but keeps the email. ShadowToast.reset clears the
        // earlier limit toast so the wait below must see a new one.
        new CentamanMembership(context()).reset(false);
        ShadowToast.reset();
        CentamanActivity again = open();
        signUp(again, "mia.brandt@example.com", "Brandt", "500300");
        waitForToast(limit);
        // Signing up again from a fresh screen hits the limit. The form stays and nothing is
        // stored.
        assertNotNull(again.findViewById(R.id.btnLookupMembership));
        assertFalse(new CentamanMembership(context()).isPresent);
    }

    @Test
    public void answersArrivingAfterTheScreenIsLeftDoNotTouchIt() {
        // The stopped queue holds each request until the user has cancelled its dialog and left.
        RequestQueue queue = TapWrenchApplication.getInstance().getRequestQueue();
        // With the queue stopped, the lookup waits until the dialog is cancelled and the screen
        // destroyed. Restarting the queue then delivers the answer, which must still be stored.
        queue.stop();
        ActivityController<CentamanActivity> form = start();
        signUp(form.get(), GRACE, "Okafor", "500100");
        ShadowDialog.getLatestDialog().cancel();
        form.pause().stop().destroy();
        queue.start();
        AppTest.waitUntil(() -> new CentamanMembership(context()).isPresent);

        // A card never updated refreshes as it opens; the member is no longer found.
        context().getSharedPreferences("CentamanMembership", Context.MODE_PRIVATE).edit()
                .putString("MembershipID", "999999").putLong("LastUpdated", 0).commit();
        queue.stop();
        ActivityController<CentamanActivity> card = start();
        ShadowDialog.getLatestDialog().cancel();
        card.pause().stop().destroy();
        queue.start();
        AppTest.waitUntil(() -> !new CentamanMembership(context()).isPresent);
    }

    @Test
    public void bannerStateReachesTheRecreatedView() {
        CentamanActivity activity = open();
        CentamanFragment fragment = (CentamanFragment) Helpers.newInstance(CentamanFragment.class.getName(), config());
        FragmentManager manager = activity.getSupportFragmentManager();
        // Adding, detaching and attaching the fragment makes it build a new view, which must take
        // over the hidden banner state.
        manager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        // The config names no banner, so the new view hides it too.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.bannerImageView).getVisibility());
    }

    @Test
    public void storedMembershipRoundTripAndUpdateRules() {
        CentamanMembership membership = new CentamanMembership(context());
        membership.email = GRACE;
        membership.lastName = "Okafor";
        membership.membershipID = "500100";
        // A model holding only email, last name and ID does not ask for an update.
        assertFalse(membership.needsUpdating());
        // One-element array so the anonymous handler can record the outcome. onFailure throws,
        // which fails the test on a failed request.
        final CentamanVerificationHandler.ResponseType[] outcome = new CentamanVerificationHandler.ResponseType[1];
        membership.retrieveMembershipWith(config(), TapWrenchApplication.getInstance().getRequestQueue(), new CentamanVerificationHandler() {
            @Override
            public void onCompletion(Boolean success, String message, ResponseType responseType) {
                outcome[0] = responseType;
            }

            @Override
            public void onFailure(String errorString) {
                throw new AssertionError(errorString);
            }
        });
        AppTest.waitUntil(() -> outcome[0] != null);
        assertEquals(CentamanVerificationHandler.ResponseType.Success, outcome[0]);

        // A fresh read shows that retrieveMembershipWith stored everything: primary status, two
        // children, the verification code, members in order and photo data.
        CentamanMembership stored = new CentamanMembership(context());
        assertTrue(stored.isPresent && stored.isPrimary);
        assertEquals(2, stored.numberOfChildren);
        assertEquals(membership.verificationCode, stored.verificationCode);
        assertEquals("Ruth Okafor", stored.members.get(2).getName());
        assertEquals(membership.members.get(0).getMemberPhotoData(), stored.members.get(0).getMemberPhotoData());
        assertFalse(stored.needsUpdating());

        // Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000. A LastUpdated that old
        // makes needsUpdating true.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        context().getSharedPreferences("CentamanMembership", Context.MODE_PRIVATE).edit().putLong("LastUpdated", twoDaysAgo).commit();
        assertTrue(new CentamanMembership(context()).needsUpdating());

        // reset(false) keeps the email but clears presence. reset(true) also removes the email.
        stored.reset(false);
        assertEquals(GRACE, new CentamanMembership(context()).getEmail());
        assertFalse(new CentamanMembership(context()).isPresent);
        stored.reset(true);
        assertNull(new CentamanMembership(context()).getEmail());
    }

    /**
     * Builds a member whose JSON holds only an Expiry date, formatted yyyy-MM-dd, that many days
     * from today.
     */
    private CentamanMember memberExpiringIn(int days) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        return new CentamanMember(new JSONObject().put("Expiry", expiry));
    }

    @Test
    public void expiryIsSoonWithinThirtyDaysAndPastAfterTheDay() throws Exception {
        // 31 days out is not soon and 29 is. An expiry today (0) has not yet expired, and
        // yesterday (-1) has expired while still counting as soon.
        assertFalse(memberExpiringIn(31).willExpireSoon());
        assertTrue(memberExpiringIn(29).willExpireSoon());
        assertFalse(memberExpiringIn(29).hasExpired());
        assertFalse(memberExpiringIn(0).hasExpired());
        assertTrue(memberExpiringIn(-1).hasExpired());
        assertTrue(memberExpiringIn(-1).willExpireSoon());
    }
}
