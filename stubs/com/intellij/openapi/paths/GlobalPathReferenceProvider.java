// Stand-in for the host platform's GlobalPathReferenceProvider: tells web URLs from other paths.
package com.intellij.openapi.paths;

import org.jetbrains.annotations.Nullable;

public class GlobalPathReferenceProvider {
  /** The text starts with a scheme followed by "://" (http://, file://...) or is a mailto: link. */
  @Deprecated
  public static boolean isWebReferenceUrl(@Nullable String url) {
    return url != null && (url.matches("[A-Za-z][A-Za-z0-9+.-]*://.*") || url.startsWith("mailto:"));
  }
}
