package com.intellij.lang.javascript.performanceTesting;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

/**
 * <pre>
 *   %jsResolveReferences
 * </pre>
 * Resolves the references of the project's JavaScript files with the IDE's own resolve.
 */
public class JSResolveReferencesCommand extends JSResolveReferencesCommandBase {
  public static final String PREFIX = "%jsResolveReferences";

  public JSResolveReferencesCommand(@NotNull String text, int line) {
    super(text, line);
  }

  @Override
  protected ResolveResult @NotNull [] getResolveResults(@NotNull JSReferenceExpression node) {
    return node.multiResolve(false);
  }
}
