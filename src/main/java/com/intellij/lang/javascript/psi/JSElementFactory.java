package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.parsing.JavaScriptParserBase;
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates JavaScript PSI from text.
 */
public final class JSElementFactory {
  /** What completion offers at the top level of a code fragment. */
  public enum TopLevelCompletion {
    NO, YES, LITERAL_VALUES
  }

  private JSElementFactory() {
  }

  /**
   * A fragment holding the text, resolving at the context element. It is parsed as JavaScript;
   * the dialect, the scope, the completion kind and the forced parse context are not kept.
   */
  @NotNull
  public static JSExpressionCodeFragment createExpressionCodeFragment(@NotNull Project project,
                                                                      @NotNull String text,
                                                                      @Nullable PsiElement context,
                                                                      @NotNull JSLanguageDialect dialect,
                                                                      @Nullable GlobalSearchScope scope,
                                                                      @NotNull TopLevelCompletion topLevelCompletion,
                                                                      @Nullable JavaScriptParserBase.ForceContext forceContext) {
    return new JSExpressionCodeFragmentImpl(project, "fragment.js", text, true, context);
  }
}
