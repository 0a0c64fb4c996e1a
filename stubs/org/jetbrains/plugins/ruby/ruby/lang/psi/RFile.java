// Stand-in for the Ruby plug-in's RFile: a Ruby file with its top-level classes, modules and methods.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

import java.util.List;

public interface RFile extends PsiFile {
  @NotNull List<PsiElement> getStructureElements();

  /** The file's top-level statements. */
  @NotNull RCompoundStatement getCompoundStatement();
}
