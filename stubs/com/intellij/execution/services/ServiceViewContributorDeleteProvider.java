// Stand-in for the Services view's ServiceViewContributorDeleteProvider: a contributor's delete provider that hands unknown items to the view's own.
package com.intellij.execution.services;

import com.intellij.ide.DeleteProvider;
import org.jetbrains.annotations.NotNull;

public interface ServiceViewContributorDeleteProvider {
  void setFallbackProvider(@NotNull DeleteProvider provider);
}
