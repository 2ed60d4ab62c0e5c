package com.caldara.tapwrench.shared;

/**
 * Base of the fragments that fetch their content from a service URL.
 */
public abstract class FetchFragment extends TWBaseFragment {
  protected String url;

  public void setUrl(String url) {
    this.url = url;
  }
}
