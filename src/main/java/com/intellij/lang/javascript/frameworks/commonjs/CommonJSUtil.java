package com.intellij.lang.javascript.frameworks.commonjs;

import com.intellij.lang.javascript.psi.JSQualifiedName;

import org.jetbrains.annotations.Nullable;

/**
 * CommonJS modules: what a module exports through {@code module.exports} and {@code exports}.
 */
public final class CommonJSUtil {
  public static final String MODULE = "module";
  public static final String EXPORTS = "exports";

  private CommonJSUtil() {
  }

  /** Whether the name is a CommonJS module's export object: {@code exports} or {@code module.exports}. */
  public static boolean isExportNamespace(@Nullable JSQualifiedName namespace) {
    if (namespace == null) return false;
    String qualifiedName = namespace.getQualifiedName();
    return EXPORTS.equals(qualifiedName) || (MODULE + "." + EXPORTS).equals(qualifiedName);
  }
}
