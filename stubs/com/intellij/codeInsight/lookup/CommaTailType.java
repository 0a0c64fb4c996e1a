// Stand-in for the host platform's CommaTailType: a comma and a space after the inserted item.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public final class CommaTailType extends TailType {
  public static final TailType INSTANCE = new CommaTailType();

  @Override
  public int processTail(@NotNull Editor editor, int tailOffset) {
    return insertChar(editor, insertChar(editor, tailOffset, ','), ' ');
  }
}
