/*
 * Appends " = value" to the end of a parameter's text in the document and commits it; the value
 * text comes from the caller and also appears in the title.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a parameter a default value: {@code p = value}.
 */
public class JSInitializeParameterFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Default value text, written as given.
   */
  private final String myValue;

  public JSInitializeParameterFix(JSParameterListElement parameter, String value) {
    // The parameter is the fix's element and reaches invoke as startElement.
    super(parameter);
    myValue = value;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.initialize.parameter", myValue);
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    // The insert goes at the parameter's end offset, after any type annotation: "x: number"
    // becomes "x: number = 0".
    document.insertString(startElement.getTextRange().getEndOffset(), " = " + myValue);
    // The commit makes the PSI tree match the edited document.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
