// Stand-in for the host platform's AdvancedSettings: application-wide settings declared as <advancedSetting id=".." default=".."/> in the descriptors; a system property of the same name overrides the default.
package com.intellij.openapi.options.advanced;

import host.ExtensionDecl;
import org.jetbrains.annotations.NotNull;

public final class AdvancedSettings {
  private AdvancedSettings() {
  }

  public static boolean getBoolean(@NotNull String id) {
    return Boolean.parseBoolean(value(id, "false"));
  }

  /** The integer setting of that id, 0 when neither set nor declared. */
  public static int getInt(@NotNull String id) {
    return Integer.parseInt(value(id, "0").trim());
  }

  private static String value(String id, String fallback) {
    String override = System.getProperty(id);
    if (override != null) return override;
    host.Registry.INSTANCE.ensureLoaded();
    for (ExtensionDecl extension : host.Registry.INSTANCE.getExtensions()) {
      if (extension.getEp().equals("com.intellij.advancedSetting") && id.equals(extension.getAttributes().get("id"))) {
        String value = extension.getAttributes().get("default");
        return value == null ? fallback : value;
      }
    }
    return fallback;
  }
}
