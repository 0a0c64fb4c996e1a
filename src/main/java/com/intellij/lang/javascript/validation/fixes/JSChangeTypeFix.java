/*
 * Sets the declared type of a named element to a given type text by editing the document directly,
 * then commits it so the PSI tree reflects the edit; the caller's message key picks the title,
 * with the type filled in.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a declaration the type of the expression assigned to it: replaces its written type, or writes {@code : type}
 * after its name.
 */
public class JSChangeTypeFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Type text written into the document as given.
   */
  private final String myExpressionType;
  /**
   * Bundle key for the title, chosen by the caller; it receives the type as its parameter.
   */
  private final String myNameKey;

  public JSChangeTypeFix(@NotNull JSNamedElement var, String expressionType, String nameKey) {
    super(var);
    myExpressionType = expressionType;
    myNameKey = nameKey;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message(myNameKey, myExpressionType);
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.change.type");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    // Only an element that can own a type element is checked for a written type; any other goes to
    // the name branch.
    PsiElement typeElement = startElement instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)startElement).getTypeElement() : null;
    // startElement is the declaration passed to the constructor.
    PsiElement nameIdentifier = ((JSNamedElement)startElement).getNameIdentifier();
    if (typeElement != null) {
      // "let x: string" with type "number" becomes "let x: number".
      document.replaceString(typeElement.getTextRange().getStartOffset(), typeElement.getTextRange().getEndOffset(), myExpressionType);
    }
    else if (nameIdentifier != null) {
      // The type goes right after the name, before any initializer: "let x = 1" becomes "let x:
      // number = 1"; with neither a type nor a name, nothing is written but the document is still
      // committed.
      document.insertString(nameIdentifier.getTextRange().getEndOffset(), ": " + myExpressionType);
    }
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
