// Stand-in for the host platform's Symbol: a target that references resolve to, not necessarily a PSI element.
package com.intellij.model;

import org.jetbrains.annotations.NotNull;

public interface Symbol {
  @NotNull Pointer<? extends Symbol> createPointer();
}
