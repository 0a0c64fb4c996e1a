// Stand-in for the host platform's SdkTypeId: the kind of an SDK (JavaSDK, ...).
package com.intellij.openapi.projectRoots;

import org.jetbrains.annotations.NotNull;

public interface SdkTypeId {
  @NotNull String getName();
}
