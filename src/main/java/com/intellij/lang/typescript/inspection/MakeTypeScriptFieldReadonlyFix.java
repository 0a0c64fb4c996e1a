/*
 * Quick fix that writes "readonly " in front of a property signature. It edits the file's document
 * text directly, then commits so the syntax tree reflects the edit.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a property of an interface or type literal readonly: {@code x: number} becomes {@code readonly x: number}.
 */
public class MakeTypeScriptFieldReadonlyFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public MakeTypeScriptFieldReadonlyFix(@NotNull TypeScriptPropertySignature element) {
    super(element);
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message("typescript.fix.make.field.readonly");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    // Inserts at the start offset of the whole signature, so the keyword goes before the first
    // text of the signature, whatever that is.
    document.insertString(startElement.getTextRange().getStartOffset(), "readonly ");
    // Commits so the file's PSI matches the document after the insertion.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
