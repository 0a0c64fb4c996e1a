package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.psi.PsiReference;

/**
 * A reference to a parent folder segment of a module path ("..", or a folder the path passes
 * through); it never names the module that the path imports.
 */
public interface JSParentReference extends PsiReference {
}
