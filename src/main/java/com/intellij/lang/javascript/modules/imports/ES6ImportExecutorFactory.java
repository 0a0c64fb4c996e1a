/*
 * Supplies the ES6 executor for adding imports: the shared FACTORY creates a new
 * ES6AddImportExecutor bound to each given place.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.actions.ES6AddImportExecutor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ES6ImportExecutorFactory implements JSImportExecutorFactory {
  /**
   * The class has no fields, so one shared instance is enough.
   */
  public static final ES6ImportExecutorFactory FACTORY = new ES6ImportExecutorFactory();

  @Override
  public @NotNull JSAddImportExecutor createExecutor(@NotNull PsiElement place) {
    return new ES6AddImportExecutor(place);
  }
}
