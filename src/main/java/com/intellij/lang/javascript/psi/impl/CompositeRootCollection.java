package com.intellij.lang.javascript.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

/**
 * A library or SDK made of several root collections, each with a name of its own.
 */
public interface CompositeRootCollection {
  /** The name of the collection the file belongs to, or null where it belongs to none. */
  @Nullable String getName(@Nullable VirtualFile file);
}
