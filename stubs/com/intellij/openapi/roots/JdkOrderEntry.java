// Stand-in for the host platform's JdkOrderEntry: a module's dependency on an SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.annotations.Nullable;

public interface JdkOrderEntry extends OrderEntry {
  @Nullable Sdk getJdk();

  @Nullable String getJdkName();
}
