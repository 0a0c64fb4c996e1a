// Stand-in for the host platform's IndexInfrastructureVersionBase: the keys by which index versions are recorded.
package com.intellij.util.indexing;

import com.intellij.psi.tree.IStubFileElementType;
import org.jetbrains.annotations.NotNull;

public class IndexInfrastructureVersionBase {
  public static @NotNull String getStubFileElementTypeKey(@NotNull IStubFileElementType<?> type) {
    return type.getExternalId();
  }
}
