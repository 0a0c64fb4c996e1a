// Stand-in for the host platform's FocusManagerImpl: the application's focus manager (see IdeFocusManager).
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.wm.IdeFocusManager;

public class FocusManagerImpl extends IdeFocusManager {
  private static final FocusManagerImpl INSTANCE = new FocusManagerImpl();

  public static FocusManagerImpl getInstance() {
    return INSTANCE;
  }
}
