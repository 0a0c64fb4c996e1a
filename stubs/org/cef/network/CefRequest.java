// Stand-in for JCEF's CefRequest: a navigation request of the browser.
package org.cef.network;

public interface CefRequest {
  String getURL();

  TransitionType getTransitionType();

  /** Fills the map with the request's headers; the stand-in browser sends none. */
  default void getHeaderMap(java.util.Map<String, String> headerMap) {
  }

  /**
   * How the navigation was started.
   */
  enum TransitionType {
    TT_LINK, TT_EXPLICIT, TT_FORM_SUBMIT, TT_RELOAD, TT_SERVER_REDIRECT, TT_CLIENT_REDIRECT;

    public boolean isRedirect() {
      return this == TT_SERVER_REDIRECT || this == TT_CLIENT_REDIRECT;
    }
  }

  /** Changes the request's URL; a read-only request refuses. */
  default void setURL(String url) {
    throw new UnsupportedOperationException("read-only request");
  }

  /** Sets a header of the request (replacing one of that name when overwrite); a read-only request refuses. */
  default void setHeaderByName(String name, String value, boolean overwrite) {
    throw new UnsupportedOperationException("read-only request");
  }
}
