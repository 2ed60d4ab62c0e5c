package com.caldara.tapwrench.util;

/**
 * A fragment that handles Back itself; the host asks it first.
 */
public interface OnBackPressedListener {
    /**
     * @return true when the press was handled
     */
    boolean onBackPressed();
}
