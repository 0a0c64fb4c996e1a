// Stand-in for the host platform's ApplicationEx: the application's flags that only the IDE's own start-up code sets.
package com.intellij.openapi.application.ex;

public class ApplicationEx {
  private volatile boolean mySaveAllowed = true;

  public boolean isSaveAllowed() {
    return mySaveAllowed;
  }

  public void setSaveAllowed(boolean value) {
    mySaveAllowed = value;
  }
}
