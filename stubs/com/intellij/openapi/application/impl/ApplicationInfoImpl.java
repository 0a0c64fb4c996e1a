// Stand-in for the host platform's ApplicationInfoImpl: the host's ApplicationInfo as read at start-up.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ApplicationInfo;
import org.jetbrains.annotations.NotNull;

public class ApplicationInfoImpl extends ApplicationInfo {
  private static final ApplicationInfoImpl ourShadowInstance = new ApplicationInfoImpl();

  public static @NotNull ApplicationInfoImpl getShadowInstanceImpl() {
    return ourShadowInstance;
  }
}
