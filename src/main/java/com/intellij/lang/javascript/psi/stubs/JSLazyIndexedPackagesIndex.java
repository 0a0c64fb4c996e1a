package com.intellij.lang.javascript.psi.stubs;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Packages whose declarations are too many to be read whole: their names are indexed only when asked for, so callers that walk
 * every export of a package skip them.
 */
public final class JSLazyIndexedPackagesIndex {
  /** The names of the lazily indexed packages, as dependencies in package.json name them. */
  public static final @NotNull Set<String> LAZY_PACKAGES = Set.of("aws-sdk", "typescript");

  private JSLazyIndexedPackagesIndex() {
  }
}
