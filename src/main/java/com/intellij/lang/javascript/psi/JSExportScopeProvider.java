package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

/**
 * An element that decides which scope the exports made inside it belong to (a module or namespace body, for instance).
 */
public interface JSExportScopeProvider extends JSElement {
  @Nullable JSElement getContextExportScope();
}
