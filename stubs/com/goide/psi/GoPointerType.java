// Stand-in for the Go plug-in's GoPointerType: a pointer type such as *T.
package com.goide.psi;

import org.jetbrains.annotations.Nullable;

public interface GoPointerType extends GoType {
  @Nullable GoType getType();
}
