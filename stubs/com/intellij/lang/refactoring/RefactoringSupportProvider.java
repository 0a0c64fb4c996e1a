// Stand-in for the host platform's RefactoringSupportProvider: a language's refactoring handlers, registered under
// com.intellij.lang.refactoringSupport.
package com.intellij.lang.refactoring;

import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.Nullable;

public abstract class RefactoringSupportProvider {
  /** The handler of Introduce Variable; null where the language has none. */
  public @Nullable RefactoringActionHandler getIntroduceVariableHandler() {
    return null;
  }
}
