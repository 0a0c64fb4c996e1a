// Stand-in for the C/C++ plug-in's OCFile: a C/C++ source or header file.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface OCFile extends PsiFile {
  boolean isCpp();

  @NotNull List<OCIncludeDirective> findIncludeDirectives();
}
