package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The checker of TypeScript files while the TypeScript service is on: the service reports the
 * type errors, so the IDE's own ones stay silent and its type checker does nothing.
 */
public class TypeScriptLanguageServiceAnnotatorCheckerProvider extends TypeScriptAnnotatorCheckerProvider {
  @Override
  protected boolean isAvailable(@NotNull PsiElement context) {
    return TypeScriptCompilerSettings.getSettings(context.getProject()).useService() && DialectDetector.isTypeScript(context);
  }

  @Override
  public boolean skipErrors(@Nullable PsiElement context) {
    return true;
  }

  @Override
  public boolean useEmptyTypeChecker() {
    return true;
  }
}
