// Stand-in for the host platform's PostfixTemplate: a template typed as ".name" after an expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class PostfixTemplate {
  private final String myPresentableName;
  private final String myKey;
  private final String myExample;

  protected PostfixTemplate(@NotNull String name, @NotNull String example) {
    myPresentableName = name;
    myKey = "." + name;
    myExample = example;
  }

  public @NotNull String getKey() {
    return myKey;
  }

  public @NotNull String getPresentableName() {
    return myPresentableName;
  }

  public @NotNull String getExample() {
    return myExample;
  }

  public abstract boolean isApplicable(@NotNull PsiElement context, @NotNull Document copyDocument, int newOffset);

  public abstract void expand(@NotNull PsiElement context, @NotNull Editor editor);
}
