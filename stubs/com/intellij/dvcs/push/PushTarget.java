// Stand-in for the version control plug-in's PushTarget: where a push goes (a remote branch).
package com.intellij.dvcs.push;

import org.jetbrains.annotations.NotNull;

public interface PushTarget {
  @NotNull String getPresentation();
}
