package com.intellij.lang.javascript.frameworks.commonjs;

import com.intellij.lang.javascript.psi.JSQualifiedName;

import org.jetbrains.annotations.NotNull;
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

  /**
   * The short key of a module name, the same for each way of naming one module: its last path segment without a script
   * extension ({@code ./lib/foo.js}, {@code lib/foo} and {@code foo} all give {@code foo}).
   */
  public static @NotNull String unifyModuleNameShortened(@NotNull String name) {
    String result = name.replace('\\', '/');
    while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
    result = result.substring(result.lastIndexOf('/') + 1);
    for (String extension : SCRIPT_EXTENSIONS) {
      if (result.endsWith(extension) && result.length() > extension.length()) {
        return result.substring(0, result.length() - extension.length());
      }
    }
    return result;
  }

  private static final String[] SCRIPT_EXTENSIONS = {".js", ".jsx", ".mjs", ".cjs", ".ts", ".tsx"};
}
