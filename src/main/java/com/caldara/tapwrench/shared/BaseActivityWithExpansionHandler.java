package com.caldara.tapwrench.shared;

/**
 * Base of the splash screen. Apps built with BuildConfig.USES_EXPANSION_FILES download expansion
 * files while this flag is set; this app has none, so it stays false.
 */
public abstract class BaseActivityWithExpansionHandler extends BaseActivity {
    protected boolean mIsDownloadingExpansionFiles = false;

    /**
     * Continues to the app once nothing holds the splash screen any more.
     */
    protected abstract void checkExpansionFilesAndContinueToApp();
}
