/*
 * Quick fix that sets a constructor's access keyword to the access type given at construction by
 * editing the document text, then commits the document. The lowercased name of the access type
 * serves both as the keyword written and inside the fix's text.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a constructor the access level its uses need: the access keyword written is replaced, or the keyword is
 * written before the constructor where none is.
 */
public class TypeScriptChangeConstructorAccessRightsFix extends LocalQuickFixOnPsiElement {
  @NotNull private final JSAttributeList.AccessType myAccessType;

  public TypeScriptChangeConstructorAccessRightsFix(@NotNull JSFunction node, @NotNull JSAttributeList.AccessType accessType) {
    super(node);
    myAccessType = accessType;
  }

  @NotNull
  @Override
  public String getText() {
    // Locale.ROOT keeps the lowercasing independent of the default locale, so locale rules such as
    // Turkish dotted and dotless i do not alter the keyword.
    return JavaScriptBundle.message("typescript.fix.change.constructor.access", myAccessType.name().toLowerCase(Locale.ROOT));
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return JavaScriptBundle.message("typescript.fix.change.constructor.access.family");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    JSAttributeList attributeList = ((JSFunction)startElement).getAttributeList();
    // Looks for an existing access keyword token among the attribute list's children; without an
    // attribute list there is none.
    ASTNode accessKeyword = attributeList == null ? null : attributeList.getNode().findChildByType(JSTokenTypes.ACCESS_MODIFIERS);
    String keyword = myAccessType.name().toLowerCase(Locale.ROOT);
    if (accessKeyword != null) {
      TextRange range = accessKeyword.getTextRange();
      // Replaces only the old keyword's range, so 'private constructor()' turns into, for example,
      // 'protected constructor()'.
      document.replaceString(range.getStartOffset(), range.getEndOffset(), keyword);
    }
    else {
      // With no keyword present, inserts at the constructor's own start offset, so the keyword
      // precedes any other text the constructor starts with.
      document.insertString(startElement.getTextRange().getStartOffset(), keyword + " ");
    }
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
