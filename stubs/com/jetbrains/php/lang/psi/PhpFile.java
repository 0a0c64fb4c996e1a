// Stand-in for the PHP plug-in's PhpFile: a PHP source file with its top-level definitions.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiFile;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import org.jetbrains.annotations.NotNull;

public interface PhpFile extends PsiFile, PhpScopeHolder {
  /** The functions, classes and constants the file defines at top level, by name. */
  @NotNull MultiMap<String, PhpNamedElement> getTopLevelDefs();
}
