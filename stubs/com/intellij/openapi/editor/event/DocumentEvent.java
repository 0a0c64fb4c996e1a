// Stand-in for the host platform's DocumentEvent: one change of a document (offset, old and new text).
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

/**
 * Concrete here, built directly from its offset, old and new text and time stamp, unlike the
 * platform's DocumentEvent, which is abstract and created by the document that changed.
 */
public class DocumentEvent extends EventObject {
  private final int myOffset;
  private final CharSequence myOldFragment;
  private final CharSequence myNewFragment;
  private final long myOldTimeStamp;

  public DocumentEvent(@NotNull Document document, int offset, @NotNull CharSequence oldFragment, @NotNull CharSequence newFragment,
                       long oldTimeStamp) {
    super(document);
    myOffset = offset;
    myOldFragment = oldFragment;
    myNewFragment = newFragment;
    myOldTimeStamp = oldTimeStamp;
  }

  public @NotNull Document getDocument() {
    return (Document)getSource();
  }

  public int getOffset() {
    return myOffset;
  }

  public int getOldLength() {
    return myOldFragment.length();
  }

  public int getNewLength() {
    return myNewFragment.length();
  }

  public @NotNull CharSequence getOldFragment() {
    return myOldFragment;
  }

  public @NotNull CharSequence getNewFragment() {
    return myNewFragment;
  }

  public long getOldTimeStamp() {
    return myOldTimeStamp;
  }

  public boolean isWholeTextReplaced() {
    return myOffset == 0 && myOldFragment.length() == getDocument().getTextLength() - myNewFragment.length() + myOldFragment.length()
           && myOldFragment.length() > 0;
  }
}
