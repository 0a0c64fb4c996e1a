package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import org.jetbrains.annotations.NotNull;

/**
 * Reformats the code that a refactoring or a completion changes. The range is taken when the fixer is created (an element, a run of
 * siblings, or a range of the document) and follows the edits made before {@link #fixFormat()} runs.
 */
public final class FormatFixer {
  public enum Mode {
    /** Reformats the whole range. */
    Reformat,
    /** Reformats within the range only: the whitespace before and after it stays as it is. */
    InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact
  }

  private final PsiFile myFile;
  private final Document myDocument;
  private final RangeMarker myRange;
  private final Mode myMode;

  private FormatFixer(@NotNull PsiFile file, @NotNull Document document, @NotNull TextRange range, @NotNull Mode mode) {
    myFile = file;
    myDocument = document;
    myRange = document.createRangeMarker(range);
    myMode = mode;
  }

  public static @NotNull FormatFixer create(@NotNull PsiElement element, @NotNull Mode mode) {
    return create(element, element, mode);
  }

  /** The range from the start of {@code start} to the end of {@code end}. */
  public static @NotNull FormatFixer create(@NotNull PsiElement start, @NotNull PsiElement end, @NotNull Mode mode) {
    PsiFile file = start.getContainingFile();
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    return create(file, new TextRange(start.getTextRange().getStartOffset(), end.getTextRange().getEndOffset()), document, mode);
  }

  public static @NotNull FormatFixer create(@NotNull PsiFile file, @NotNull TextRange range, @NotNull Document document, @NotNull Mode mode) {
    return new FormatFixer(file, document, range, mode);
  }

  public void fixFormat() {
    if (!myRange.isValid()) return;
    int start = myRange.getStartOffset();
    int end = myRange.getEndOffset();
    myRange.dispose();
    if (myMode == Mode.InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact) {
      CharSequence text = myDocument.getCharsSequence();
      while (start < end && Character.isWhitespace(text.charAt(start))) start++;
      while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    }
    PsiDocumentManager.getInstance(myFile.getProject()).commitDocument(myDocument);
    CodeStyleManager.getInstance(myFile.getProject()).reformatText(myFile, start, end);
  }
}
