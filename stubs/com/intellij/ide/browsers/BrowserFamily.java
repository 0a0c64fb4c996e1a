// Stand-in for the host platform's BrowserFamily: the kinds of web browser the IDE knows.
package com.intellij.ide.browsers;

public enum BrowserFamily {
  CHROME, FIREFOX, SAFARI, EXPLORER
}
