package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The from clause of an import or export: from "module".
 */
public interface ES6FromClause extends JSElement {
  /** The module text as written, quotes included; null where the clause has no string. */
  @Nullable String getReferenceText();

  /** The modules (files, directories, declared modules) the clause's text resolves to. */
  @NotNull Collection<PsiElement> resolveReferencedElements();
}
