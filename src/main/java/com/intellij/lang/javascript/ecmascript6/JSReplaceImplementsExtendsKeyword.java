/*
 * An intention tied to one reference list when it is built: isAvailable offers it only while that
 * list is valid and holds an implements keyword, and invoke replaces that keyword's text range in
 * the file's document, then commits.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Writes {@code extends} in place of {@code implements} in a class's reference list (a class extends a class, it does not
 * implement one).
 */
public class JSReplaceImplementsExtendsKeyword implements IntentionAction {
  private final JSReferenceList myReferenceList;

  public JSReplaceImplementsExtendsKeyword(@NotNull JSReferenceList referenceList) {
    myReferenceList = referenceList;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.replace.implements.with.extends");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Validity is tested before the list's node is read; once the keyword is extends, the
    // intention is no longer offered.
    return myReferenceList.isValid() && myReferenceList.getNode().findChildByType(JSTokenTypes.IMPLEMENTS_KEYWORD) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    // The keyword is looked up again rather than kept from isAvailable, and a missing keyword or
    // document ends the call with no change.
    ASTNode keyword = myReferenceList.getNode().findChildByType(JSTokenTypes.IMPLEMENTS_KEYWORD);
    Document document = PsiDocumentManager.getInstance(project).getDocument(myReferenceList.getContainingFile());
    if (keyword == null || document == null) return;
    document.replaceString(keyword.getTextRange().getStartOffset(), keyword.getTextRange().getEndOffset(), "extends");
    // Committing brings the PSI back in step with the edited document.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
