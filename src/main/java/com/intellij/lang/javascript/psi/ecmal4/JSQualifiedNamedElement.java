package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * A declaration that can be reached by a qualified name (a class, a namespace member, a top-level function).
 */
public interface JSQualifiedNamedElement extends JSPsiElementBase {
  /** Whether the name is a private one ({@code #name}). */
  default boolean isPrivateName() {
    String name = getName();
    return name != null && name.startsWith("#");
  }

  /**
   * Whether the declaration names its namespace by its place: it stands at file level or directly in a namespace or
   * module declaration, not inside a function or class.
   */
  default boolean isNamespaceExplicitlyDeclared() {
    PsiElement scope = JSUseScopeProvider.getLexicalScopeOrFile(this);
    return scope instanceof PsiFile || scope instanceof TypeScriptModule;
  }
}
