// Stand-in for the host platform's DocumentationSettings: how documentation popups show code (no settings page here).
package com.intellij.lang.documentation;

public final class DocumentationSettings {
  private DocumentationSettings() {
  }

  /** The saturation of highlighted code in documentation: the colours of the scheme as they are. */
  public static float getHighlightingSaturation(boolean isForRenderedDoc) {
    return 1.0f;
  }
}
