/*
 * Offers to silence a TypeScript service error on the suppression holder of the configured class
 * that encloses the caret. Both isAvailable and invoke find that holder through getContainer.
 * invoke then inserts a comment line above the line where the holder starts, copying that line's
 * leading spaces and tabs.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppresses an error of the TypeScript service with a "// @ts-ignore" line before the statement
 * (or other suppression holder) at the caret, indented as that line is.
 */
public class TypeScriptSuppressByCommentFix implements IntentionAction, TypeScriptServiceRelatedAction {
  private final @NotNull Class<? extends JSSuppressionHolder> myHolderClass;

  public TypeScriptSuppressByCommentFix(@NotNull Class<? extends JSSuppressionHolder> holderClass) {
    myHolderClass = holderClass;
  }

  @Override
  public @NotNull String getText() {
    return "Suppress with @ts-ignore";
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    return getContainer(editor, file) != null;
  }

  @Override
  public void invoke(@NotNull Project project, @Nullable Editor editor, @Nullable PsiFile file) {
    PsiElement container = getContainer(editor, file);
    if (container == null) return;
    // getContainer returns null whenever the editor is null, so the editor is set here.
    Document document = editor.getDocument();
    // The comment goes above the whole line on which the holder starts, even when the holder
    // begins partway along that line.
    int lineStart = document.getLineStartOffset(document.getLineNumber(container.getTextRange().getStartOffset()));
    CharSequence text = document.getCharsSequence();
    // The indent is the run of spaces and tabs at the start of that line. For a line of a tab, two
    // spaces and then code, the inserted line is a tab, two spaces, the comment and a newline.
    int indentEnd = lineStart;
    while (indentEnd < text.length() && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    document.insertString(lineStart, text.subSequence(lineStart, indentEnd) + "// @ts-ignore\n");
  }

  private @Nullable PsiElement getContainer(@Nullable Editor editor, @Nullable PsiFile file) {
    if (editor == null || file == null) return null;
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    // The search is not strict, so the element at the caret counts when it is itself a holder;
    // with no enclosing holder the result is null and the fix is not offered.
    return PsiTreeUtil.getParentOfType(element, myHolderClass, false);
  }
}
