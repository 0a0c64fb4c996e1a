// Stand-in for the host platform's ApplicationNamesInfo: the host IDE's names (a generic name here).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationNamesInfo {
  private static final ApplicationNamesInfo ourInstance = new ApplicationNamesInfo();

  public static @NotNull ApplicationNamesInfo getInstance() {
    return ourInstance;
  }

  public @NotNull String getProductName() {
    return "IDE";
  }

  public @NotNull String getFullProductName() {
    return "IDE";
  }

  public @NotNull String getFullProductNameWithEdition() {
    return "IDE";
  }

  public @NotNull String getScriptName() {
    return "ide";
  }

  public @NotNull String getLowercaseProductName() {
    return "ide";
  }
}
