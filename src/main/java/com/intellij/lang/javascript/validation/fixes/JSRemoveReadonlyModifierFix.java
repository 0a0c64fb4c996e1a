/*
 * Deletes the readonly keyword from a declaration's attribute list by editing the document, then
 * commits it.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Removes {@code readonly} from a declaration, with the space after it.
 */
public class JSRemoveReadonlyModifierFix extends LocalQuickFixOnPsiElement {
  public JSRemoveReadonlyModifierFix(@NotNull JSAttributeListOwner element) {
    // The declaration is the fix's element and reaches invoke as startElement.
    super(element);
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.remove.readonly");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    JSAttributeList attributeList = ((JSAttributeListOwner)startElement).getAttributeList();
    // Only a readonly token inside the declaration's own attribute list is found; without it
    // nothing changes.
    ASTNode readonly = attributeList != null ? attributeList.getNode().findChildByType(JSTokenTypes.READONLY_KEYWORD) : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (readonly == null || document == null) return;
    int end = readonly.getTextRange().getEndOffset();
    CharSequence text = document.getCharsSequence();
    while (end < text.length() && text.charAt(end) == ' ') end++;
    // The deletion starts at the keyword itself, so text before it is left as it is.
    document.deleteString(readonly.getTextRange().getStartOffset(), end);
    // The commit makes the PSI tree match the edited document.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
