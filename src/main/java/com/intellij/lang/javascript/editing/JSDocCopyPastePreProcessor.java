/*
 * Rewrites text copied from or pasted into a multi-line JSDoc comment in JavaScript or
 * HTML-compatible files, but only while the matching editor option is on. On copy, each selected
 * range must lie inside the comment body between the opening and closing markers, and the leading
 * whitespace, asterisk and one space are stripped from every line. On paste into such a comment,
 * each pasted line after the first gets the current line's indent and asterisk. The first line
 * gets back whatever prefix the paste replaces.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.lang.html.HtmlCompatibleFile;
import com.intellij.lang.javascript.editor.JSEditorOptions;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adjusts indentation and start comment symbols (i.e. leading '*') for pasted line in javadoc.
 */
public class JSDocCopyPastePreProcessor implements CopyPastePreProcessor {

  @Override
  @Nullable
  public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text) {
    if (!isSupportedFile(file) || !isEnabled()) return null;
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document == null) return null;
    CharSequence chars = document.getImmutableCharSequence();
    StringBuilder buf = new StringBuilder();
    final String START = "/**";
    final String END = "*/";
    // Start and end arrays are parallel, one pair per caret or selection; any range that fails a
    // check makes the whole copy return null.
    for (int i = 0; i < startOffsets.length; i++) {
      int start = startOffsets[i];
      int end = endOffsets[i];
      PsiElement comment = PsiTreeUtil.getParentOfType(file.findElementAt(start), JSDocComment.class, false);
      if (comment == null || !comment.textContains('\n')) {
        return null;
      }
      TextRange range = comment.getTextRange();
      if (!CharArrayUtil.regionMatches(chars, range.getStartOffset(), START)) return null;
      if (!CharArrayUtil.regionMatches(chars, range.getEndOffset() - END.length(), END)) return null;
      final TextRange commentBody = TextRange.create(range.getStartOffset() + START.length(), range.getEndOffset() - END.length());
      if (!commentBody.containsRange(start, end)) {
        return null;
      }

      if (i > 0) buf.append('\n');
      int lineNo = 0;
      // End of the line that holds the copy's end, used to tell the last line apart.
      int lastEndOffset = DocumentUtil.getLineEndOffset(end, document);
      int offset = start;

      while (offset < end) {
        int startOffset = DocumentUtil.getLineStartOffset(offset, document);
        int endOffset = DocumentUtil.getLineEndOffset(offset, document);
        int stopOnOffset = Math.min(endOffset, end); // end of copied range
        int shifted = CharArrayUtil.shiftForward(chars, startOffset, stopOnOffset, " \t");
        // Skips the asterisk and one following space, then moves the offset past this prefix, but
        // never before the copy start nor past the line end.
        if (StringUtil.isChar(chars, shifted, '*')) {
          shifted++;
          if (StringUtil.isChar(chars, shifted, ' ')) shifted++;
          offset = Math.min(Math.max(offset, shifted), stopOnOffset);
        }
        // A line is kept if text remains after its prefix or if it is not the last line, so a last
        // line holding only its prefix is dropped. Example: copying " * foo\n * " yields "foo".
        if (shifted < stopOnOffset || lastEndOffset != endOffset) {
          if (lineNo > 0) buf.append('\n');
          buf.append(chars, offset, stopOnOffset);
          // The plus one skips the newline so the next pass starts on the following line.
          offset = stopOnOffset + 1;
        }
        else break;
        lineNo++;
      }
    }
    return buf.toString();
  }

  @Override
  public @NotNull String preprocessOnPaste(final Project project,
                                           PsiFile file,
                                           final Editor editor,
                                           String text,
                                           final RawText rawText) {
    if (!isSupportedFile(file) || !isEnabled()) return text;
    SelectionModel selectionModel = editor.getSelectionModel();
    int start = selectionModel.getSelectionStart();
    int end = selectionModel.getSelectionEnd();
    boolean hasSelection = selectionModel.hasSelection();
    TextRange selectionRange = TextRange.create(start, end);

    PsiElement element = file.findElementAt(start);
    JSDocComment comment = PsiTreeUtil.getParentOfType(element, JSDocComment.class, false);

    if (comment != null && comment.getTextRange().contains(selectionRange)) {

      // prepare reformatting of pasted text (adjust indentation)

      Document document = editor.getDocument();
      int startOfLine = DocumentUtil.getLineStartOffset(start, document);
      CharSequence chars = document.getImmutableCharSequence();
      int firstOffset = CharArrayUtil.shiftForward(chars, startOfLine, " \t");
      // Nothing is changed unless the first non-blank character on the caret's line is an
      // asterisk.
      if (chars.charAt(firstOffset) != '*') return text;

      String firstLineIndent = "";
      // Here the paste starts at or before the asterisk, so it must replace a selection that
      // covers the asterisk; the replaced prefix up to the asterisk is put back, plus a space
      // unless the text brings one.
      if (firstOffset >= start) {
        if (!hasSelection || !selectionRange.contains(firstOffset)) return text;
        firstLineIndent = chars.subSequence(start, firstOffset + 1).toString();
        if (!text.startsWith(" ")) firstLineIndent += " ";
      }
      else if (!text.startsWith(" ") && firstOffset + 1 == start) {
        firstLineIndent = " ";
      }

      // Example: on the line "   * x", pasting "a\nb\n" after "* " gives "a\n   * b"; trailing
      // newlines are dropped before the replacement.
      String otherLinesIndent = "\n" + chars.subSequence(startOfLine, firstOffset + 1) + " ";
      String cleanPastedText = StringUtil.trimTrailing(text, '\n').replace("\n", otherLinesIndent);
      return firstLineIndent + cleanPastedText;
    }

    return text;
  }

  private static boolean isSupportedFile(@NotNull PsiFile file) {
    return file instanceof JSFile || file instanceof HtmlCompatibleFile;
  }

  private static boolean isEnabled() {
    return JSEditorOptions.getInstance().ESCAPE_DOC_ON_COPY_PASTE;
  }
}
