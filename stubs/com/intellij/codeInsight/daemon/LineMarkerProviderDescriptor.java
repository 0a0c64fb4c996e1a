// Stand-in for the host platform's LineMarkerProviderDescriptor: a line-marker provider with a name for the settings page.
package com.intellij.codeInsight.daemon;

import org.jetbrains.annotations.Nullable;

public abstract class LineMarkerProviderDescriptor implements LineMarkerProvider {
  public abstract @Nullable String getName();

  /** The icon shown for this provider in the gutter settings. */
  public @Nullable javax.swing.Icon getIcon() {
    return null;
  }
}
