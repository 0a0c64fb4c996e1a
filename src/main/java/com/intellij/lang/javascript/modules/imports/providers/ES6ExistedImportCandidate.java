/*
 * Import candidate built from a module that the project already imports; it behaves as a fixed
 * candidate but reports priority 3.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.imports.ES6FixedImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

class ES6ExistedImportCandidate extends ES6FixedImportCandidate {

  ES6ExistedImportCandidate(@NotNull String referenceName, @NotNull JSElement candidate, @NotNull PsiElement place, @NotNull JSImportExportType type, @NotNull String unquotedModule) {
    super(referenceName, candidate, place, type, unquotedModule);
  }

  /**
   * Constant priority shared by every candidate of this kind.
   */
  @Override
  public int getPriority() {
    return 3;
  }
}
