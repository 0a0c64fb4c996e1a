/*
 * Adds one modifier word to a declaration by inserting text into the document. invoke lowercases
 * the modifier's enum name and hands it to insertModifiers, which is package-private, static and
 * takes any modifier text. The words land after an access keyword when the attribute list has one,
 * otherwise at the start of the attribute list or of the declaration, and the document is
 * committed afterwards.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a modifier ({@code static}, {@code abstract}, ...) to a declaration, after its access keyword.
 */
public class JSInsertModifierFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Its lowercased enum name is both the word in the title and the inserted text.
   */
  private final JSAttributeList.ModifierType myModifier;

  public JSInsertModifierFix(@NotNull JSAttributeListOwner owner, @NotNull JSAttributeList.ModifierType modifier) {
    super(owner);
    myModifier = modifier;
  }

  @Override
  public @NotNull String getText() {
    // STATIC is shown as "static".
    return JavaScriptBundle.message("javascript.fix.add.modifier", StringUtil.toLowerCase(myModifier.name()));
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // startElement is the owner passed to the constructor.
    insertModifiers((JSAttributeListOwner)startElement, StringUtil.toLowerCase(myModifier.name()));
  }

  /** Writes the modifier words after the declaration's access keyword, or before the declaration where it has none. */
  static void insertModifiers(@NotNull JSAttributeListOwner owner, @NotNull String modifiers) {
    // This static method gets no project or file, so both are taken from the owner.
    Document document = PsiDocumentManager.getInstance(owner.getProject()).getDocument(owner.getContainingFile());
    if (document == null) return;
    JSAttributeList attributeList = owner.getAttributeList();
    // Whether the list has an access keyword decides where the words go.
    ASTNode access = attributeList != null ? attributeList.getNode().findChildByType(JSTokenTypes.ACCESS_MODIFIERS) : null;
    if (access != null) {
      // "public function f" with "static" becomes "public static function f".
      document.insertString(access.getTextRange().getEndOffset(), " " + modifiers);
    }
    else {
      // A zero-length attribute list has no text to stand before, so the declaration's start is
      // used instead; "function f" becomes "static function f".
      int offset = attributeList != null && attributeList.getTextLength() > 0
                   ? attributeList.getTextRange().getStartOffset() : owner.getTextRange().getStartOffset();
      document.insertString(offset, modifiers + " ");
    }
    // The commit makes the PSI tree match the edited document.
    PsiDocumentManager.getInstance(owner.getProject()).commitDocument(document);
  }
}
