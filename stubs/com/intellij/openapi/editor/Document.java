// Stand-in for the host platform's Document: the editable text of a file or an editor (see host.PlainDocument).
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Mirrors the platform's Document interface; the default text, substring and length methods all
 * read getImmutableCharSequence.
 */
public interface Document extends UserDataHolder {
  default @NotNull String getText() {
    return getImmutableCharSequence().toString();
  }

  default @NotNull String getText(@NotNull TextRange range) {
    return range.substring(getText());
  }

  @NotNull CharSequence getCharsSequence();

  @NotNull CharSequence getImmutableCharSequence();

  default int getTextLength() {
    return getImmutableCharSequence().length();
  }

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  default boolean isLineModified(int line) {
    return false;
  }

  void insertString(int offset, @NotNull CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);

  void setText(@NotNull CharSequence text);

  /** Replaces the whole text; the new modification stamp is not kept here. */
  default void replaceText(@NotNull CharSequence chars, long newModificationStamp) {
    setText(chars);
  }

  boolean isWritable();

  void setReadOnly(boolean isReadOnly);

  long getModificationStamp();

  void addDocumentListener(@NotNull DocumentListener listener);

  void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);

  void removeDocumentListener(@NotNull DocumentListener listener);

  @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset);

  /**
   * The surviveOnExternalChange flag is ignored here and the marker is made as by the two-argument
   * form, unlike the platform, which keeps such a marker across an external replacement of the
   * whole text.
   */
  default @NotNull RangeMarker createRangeMarker(int startOffset, int endOffset, boolean surviveOnExternalChange) {
    return createRangeMarker(startOffset, endOffset);
  }

  default @NotNull RangeMarker createRangeMarker(@NotNull TextRange textRange) {
    return createRangeMarker(textRange.getStartOffset(), textRange.getEndOffset());
  }
}
