// Stand-in for the Ruby plug-in's RFile: a Ruby file with its top-level classes, modules and methods.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface RFile extends PsiFile {
  @NotNull List<PsiElement> getStructureElements();
}
