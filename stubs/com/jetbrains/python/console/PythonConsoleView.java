// Stand-in for the Python plug-in's PythonConsoleView: the view of a Python console, with the file its input is typed in.
package com.jetbrains.python.console;

import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface PythonConsoleView extends ExecutionConsole {
  @NotNull PsiFile getFile();
}
