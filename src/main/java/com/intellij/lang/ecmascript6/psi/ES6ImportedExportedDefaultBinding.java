package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * A default binding of an import or export declaration.
 */
public interface ES6ImportedExportedDefaultBinding extends JSElement {
  /** The elements the default binding stands for: what the module imported from exports by default. */
  @NotNull Collection<PsiElement> findReferencedElements();
}
