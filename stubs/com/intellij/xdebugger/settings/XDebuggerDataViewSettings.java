// Stand-in for the host debugger framework's data view settings: how values are shown; expressions of the current line are shown by default.
package com.intellij.xdebugger.settings;

public class XDebuggerDataViewSettings {
  private boolean myAutoExpressions = true;

  public boolean isAutoExpressions() {
    return myAutoExpressions;
  }

  public void setAutoExpressions(boolean autoExpressions) {
    myAutoExpressions = autoExpressions;
  }
}
