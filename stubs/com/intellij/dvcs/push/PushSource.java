// Stand-in for the version control plug-in's PushSource: what a push sends (a local branch).
package com.intellij.dvcs.push;

import org.jetbrains.annotations.NotNull;

public interface PushSource {
  @NotNull String getPresentation();
}
