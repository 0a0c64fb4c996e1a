// Stand-in for the host platform's TargetPlatform: the platform of the machine a run target runs on.
package com.intellij.execution.target;

import com.intellij.execution.Platform;
import org.jetbrains.annotations.NotNull;

public final class TargetPlatform {
  public static final TargetPlatform CURRENT = new TargetPlatform(Platform.current());

  private final Platform myPlatform;

  public TargetPlatform(@NotNull Platform platform) {
    myPlatform = platform;
  }

  public @NotNull Platform getPlatform() {
    return myPlatform;
  }
}
