package com.caldara.tapwrench.testing;

import com.caldara.tapwrench.util.AppConfig;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import cms.CmsServer;

/**
 * Starts the CMS stand-in before the first test (surefire's listener), so that the application
 * already finds it when it loads its configuration at start.
 */
public class CmsListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		if (System.getProperty(AppConfig.CMS_URL_PROPERTY) == null) {
			System.setProperty(AppConfig.CMS_URL_PROPERTY, CmsServer.start(0).baseUrl());
		}
	}
}
