// Stand-in for the host platform's ConfigImportHelper: whether this is the first start with no earlier settings; the stand-in host always starts fresh.
package com.intellij.openapi.application;

public final class ConfigImportHelper {
  private ConfigImportHelper() {
  }

  public static boolean isNewUser() {
    return true;
  }
}
