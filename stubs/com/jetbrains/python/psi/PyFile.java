// Stand-in for the Python plug-in's PyFile: a Python file with its top-level attributes, functions and classes.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiFile;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface PyFile extends PsiFile {
  @NotNull List<PyTargetExpression> getTopLevelAttributes();

  @NotNull List<PyFunction> getTopLevelFunctions();

  @NotNull List<PyClass> getTopLevelClasses();

  @NotNull List<PyFromImportStatement> getFromImports();

  @NotNull List<PyImportElement> getImportTargets();
}
