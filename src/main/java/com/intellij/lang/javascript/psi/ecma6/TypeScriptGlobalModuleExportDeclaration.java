package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * {@code export as namespace Name;} in a declaration file: the module is also reachable under Name from global code.
 */
public interface TypeScriptGlobalModuleExportDeclaration extends JSElement {
  /** The modules made global by the declaration: the module declared in its file. */
  @NotNull Collection<PsiElement> getModules();
}
