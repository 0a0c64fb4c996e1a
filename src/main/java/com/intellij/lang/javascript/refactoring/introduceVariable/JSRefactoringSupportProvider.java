package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript refactorings the host's refactoring actions run: Introduce Variable.
 */
public class JSRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public @NotNull RefactoringActionHandler getIntroduceVariableHandler() {
    return new JSIntroduceVariableHandler();
  }
}
