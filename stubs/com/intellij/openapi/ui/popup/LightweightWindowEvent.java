// Stand-in for the host platform's LightweightWindowEvent: the event of a popup opening or closing.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final JBPopup myPopup;
  private final boolean myOk;

  public LightweightWindowEvent(JBPopup popup, boolean ok) {
    myPopup = popup;
    myOk = ok;
  }


  public boolean isOk() {
    return myOk;
  }
}
