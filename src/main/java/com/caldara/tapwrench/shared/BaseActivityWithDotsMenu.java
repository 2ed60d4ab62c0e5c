/*
 * Base for detail screens whose action bar has an always-visible dots item that toggles a panel of
 * actions. It opens the default Realm for the activity's lifetime, hands it to subclasses through
 * getRealmInstance, and closes it in onDestroy. Subclasses supply the panel and share button ids,
 * whether sharing is offered and the text to share. setupHiddenPanel finds views, so it needs to
 * be called after the subclass has set its layout.
 */
package com.caldara.tapwrench.shared;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.caldara.tapwrench.R;

import io.realm.Realm;

/**
 * Detail screens with a dots menu item that shows or hides a panel of actions, one of which may
 * share the screen's message.
 */
public abstract class BaseActivityWithDotsMenu extends BaseActivityWithInteraction {
    private Realm mRealm;

    protected abstract String getShareMessage();

    protected abstract int getMenuPanelId();

    protected abstract int getShareButtonId();

    protected abstract boolean hasShareButton();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm belongs to this activity instance and is closed in onDestroy. Objects read
        // through it cannot be used after the screen is destroyed.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        if (mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }

    protected Realm getRealmInstance() {
        return mRealm;
    }

    /**
     * Hides the panel until the dots item is tapped, and wires its share button.
     */
    protected void setupHiddenPanel() {
        View panel = findViewById(getMenuPanelId());
        if (panel != null) {
            // The panel starts hidden; the dots item in onOptionsItemSelected is what shows it.
            panel.setVisibility(View.GONE);
        }
        View shareButton = findViewById(getShareButtonId());
        if (shareButton != null) {
            // The listener is attached even when the button is hidden. share itself stops early
            // when there is no message.
            shareButton.setVisibility(hasShareButton() ? View.VISIBLE : View.GONE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });
        }
    }

    private void share() {
        String message = getShareMessage();
        // A null message means nothing to share, so no chooser opens.
        if (message == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added in code rather than from a menu resource, so every subclass gets it
        // unless it overrides this method without calling super.
        MenuItem item = menu.add(Menu.NONE, R.id.action_dots_menu, Menu.NONE, R.string.more_actions);
        item.setIcon(R.drawable.ic_more_vert_white);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_dots_menu) {
            View panel = findViewById(getMenuPanelId());
            if (panel != null) {
                // Toggles between VISIBLE and GONE; a panel left INVISIBLE by other code becomes
                // VISIBLE on the first tap.
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
