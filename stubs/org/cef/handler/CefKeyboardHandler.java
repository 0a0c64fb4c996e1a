// Stand-in for JCEF's CefKeyboardHandler: told of key events in the browser.
package org.cef.handler;

import org.cef.browser.CefBrowser;

public interface CefKeyboardHandler {
  /** A key event as the browser reports it. */
  final class CefKeyEvent {
    public final int type;
    public final int modifiers;
    public final int windows_key_code;
    public final char character;

    public CefKeyEvent(int type, int modifiers, int windowsKeyCode, char character) {
      this.type = type;
      this.modifiers = modifiers;
      this.windows_key_code = windowsKeyCode;
      this.character = character;
    }
  }

  /** True when the event was handled. */
  boolean onKeyEvent(CefBrowser browser, CefKeyEvent event);
}
