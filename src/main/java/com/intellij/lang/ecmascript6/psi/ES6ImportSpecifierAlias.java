package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

/**
 * The alias after "as" in an import specifier: the name the import binds, renamed with its uses.
 */
public interface ES6ImportSpecifierAlias extends ES6ImportExportSpecifierAlias, PsiNamedElement {
  @Override
  @Nullable String getName();
}
