// Stand-in for the host platform's ApplicationInfo: the host IDE's version (a fixed plain version here).
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;
import org.jetbrains.annotations.NotNull;

public class ApplicationInfo {
  private static final ApplicationInfo ourInstance = new ApplicationInfo();
  private static final BuildNumber BUILD = new BuildNumber("IDE", 251, 1);

  public static @NotNull ApplicationInfo getInstance() {
    return ourInstance;
  }

  public @NotNull BuildNumber getBuild() {
    return BUILD;
  }

  public @NotNull String getApiVersion() {
    return BUILD.asString();
  }

  public @NotNull String getMajorVersion() {
    return "2025";
  }

  public @NotNull String getMinorVersion() {
    return "1";
  }

  public @NotNull String getMicroVersion() {
    return "0";
  }

  public @NotNull String getFullVersion() {
    return getMajorVersion() + "." + getMinorVersion();
  }

  public @NotNull String getStrictVersion() {
    return getFullVersion() + "." + getMicroVersion();
  }

  public @NotNull String getVersionName() {
    return ApplicationNamesInfo.getInstance().getFullProductName();
  }

  public @NotNull String getFullApplicationName() {
    return getVersionName() + " " + getFullVersion();
  }

  public @NotNull String getCompanyName() {
    return "";
  }

  /**
   * Always false here, whereas the platform reports true for its early-access builds.
   */
  public boolean isEAP() {
    return false;
  }
}
