package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a import export specifier alias node.
 */
public interface ES6ImportExportSpecifierAlias extends JSElement {
  /** The element the aliased name stands for (the declaration it imports or exports), or null where none is found. */
  @Nullable PsiElement findAliasedElement();
}
