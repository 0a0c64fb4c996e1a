// Stand-in for the host platform's Pointer: a reference that can be kept across read actions and dereferenced later (null once the target is gone).
package com.intellij.model;

import org.jetbrains.annotations.Nullable;

public interface Pointer<T> {
  @Nullable T dereference();
}
