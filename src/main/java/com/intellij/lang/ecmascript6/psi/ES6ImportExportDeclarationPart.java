package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/**
 * A part of an import or export declaration that names one binding: a specifier in the braces, or the default or namespace
 * binding of an import.
 */
public interface ES6ImportExportDeclarationPart extends JSElement {
  /** The import or export declaration the part is written in. */
  default @Nullable ES6ImportExportDeclaration getDeclaration() {
    return PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
  }
}
