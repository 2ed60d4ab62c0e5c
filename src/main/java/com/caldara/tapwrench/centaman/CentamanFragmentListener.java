package com.caldara.tapwrench.centaman;

import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMembership;

/**
 * Implemented by the activity hosting the Centaman fragments.
 */
public interface CentamanFragmentListener {
    void needToShowMembershipCard(Boolean animate);

    void needToShowSignUpForm(Boolean animate);

    CentamanMembership getMembership();

    CentamanConfig getConfig();
}
