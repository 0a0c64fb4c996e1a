// Stand-in for the host platform's ActionPromoter: puts some actions of one shortcut before the others.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ActionPromoter {
  /** The actions to try first, in order; null or empty keeps the order. */
  default @Nullable List<AnAction> promote(@NotNull List<? extends AnAction> actions, @NotNull DataContext context) {
    return null;
  }
}
