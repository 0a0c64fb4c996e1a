// Stand-in for the host platform's Sdk: a configured SDK (a JDK ...) with its home folder.
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Sdk {
  @NotNull String getName();

  @NotNull SdkTypeId getSdkType();

  @Nullable String getHomePath();

  @Nullable String getVersionString();

  /** What the SDK's kind keeps beside its home (a remote SDK's connection); none by default. */
  default @Nullable SdkAdditionalData getSdkAdditionalData() {
    return null;
  }
}
