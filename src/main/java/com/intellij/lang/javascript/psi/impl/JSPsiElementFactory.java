package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

/**
 * Creates JavaScript PSI from text, parsed in a file of its own.
 */
public final class JSPsiElementFactory {
  private JSPsiElementFactory() {
  }

  /**
   * The doc comment that the text (a whole comment, with its delimiters) parses to, in plain JavaScript; the context
   * gives the project.
   */
  public static @NotNull JSDocComment createJSDocComment(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", JavascriptLanguage.INSTANCE, text);
    JSDocComment comment = PsiTreeUtil.findChildOfType(file, JSDocComment.class);
    if (comment == null) throw new IncorrectOperationException("Not a doc comment: " + text);
    return comment;
  }

  /**
   * The class that the text (a whole class declaration) parses to, in plain JavaScript; the context gives the project.
   */
  public static @NotNull JSClass createJSClass(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", JavascriptLanguage.INSTANCE, text);
    JSClass jsClass = PsiTreeUtil.findChildOfType(file, JSClass.class);
    if (jsClass == null) throw new IncorrectOperationException("Not a class: " + text);
    return jsClass;
  }

  /**
   * The first element of the given class that the text parses to, in the language of the context, which also gives the
   * project.
   */
  public static <T extends PsiElement> @NotNull T createJSSourceElement(@NotNull String text, @NotNull PsiElement context,
                                                                       @NotNull Class<T> aClass) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", context.getLanguage(), text);
    T element = PsiTreeUtil.findChildOfType(file, aClass);
    if (element == null) throw new IncorrectOperationException("Not a " + aClass.getSimpleName() + ": " + text);
    return element;
  }

  /** The statement the text parses to, in the language of the context, which also gives the project. */
  public static @NotNull JSStatement createJSStatement(@NotNull String text, @NotNull PsiElement context) {
    return createJSSourceElement(text, context, JSStatement.class);
  }

  /** The expression the text parses to, in the language of the context, which also gives the project. */
  public static @NotNull JSExpression createJSExpression(@NotNull String text, @NotNull PsiElement context) {
    JSExpressionStatement statement = createJSSourceElement(text + ";", context, JSExpressionStatement.class);
    JSExpression expression = statement.getExpression();
    if (expression == null) throw new IncorrectOperationException("Not an expression: " + text);
    return expression;
  }
}
