/*
 * Deletes the document text from the start element's start offset to the end element's end offset,
 * then commits the document. getText reads the bundle message for the stored key, and
 * getFamilyName reuses it. When myFixNewLines is set, the whitespace siblings around the range
 * decide whether it widens to whole lines.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Removes the elements from the start element to the end element, named by a message of the JavaScript bundle. With
 * new lines fixed, a removed range that stood on lines of its own takes the line break after it along, so no empty
 * line is left.
 */
public class RemoveASTNodeFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Key of the JavaScript bundle message that is shown as the action's name.
   */
  @NotNull private final String myPropKey;
  private final boolean myFixNewLines;

  public RemoveASTNodeFix(@NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String propKey, boolean fixNewLines,
                          @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    super(startElement, endElement);
    myPropKey = propKey;
    myFixNewLines = fixNewLines;
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message(myPropKey);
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
    int start = startElement.getTextRange().getStartOffset();
    int end = endElement.getTextRange().getEndOffset();
    if (myFixNewLines) {
      PsiElement before = startElement.getPrevSibling();
      PsiElement after = endElement.getNextSibling();
      // The range widens only when it stands on lines of its own: before it is nothing, or
      // whitespace holding a line break; after it is whitespace holding a line break.
      if ((before == null || before instanceof PsiWhiteSpace && before.getText().contains("\n")) &&
          after instanceof PsiWhiteSpace && after.getText().contains("\n")) {
        // The end moves to just past the first line break after the range, and the start moves to
        // just after the last line break before it, which also removes the indentation. With
        // before "\n  " and after "\n", the two spaces, the elements and the newline all go, so no
        // empty line is left.
        end = after.getTextRange().getStartOffset() + after.getText().indexOf('\n') + 1;
        // With no previous sibling, the range already starts its parent, so the start stays where
        // it is.
        if (before != null) start = before.getTextRange().getStartOffset() + before.getText().lastIndexOf('\n') + 1;
      }
    }
    document.deleteString(start, end);
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
