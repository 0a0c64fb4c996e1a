// Stand-in for the host platform's ContentManagerEvent: a tab added, removed or selected in a content manager.
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class ContentManagerEvent extends EventObject {
  public enum ContentOperation { add, remove, undefined }

  private final Content myContent;
  private final int myIndex;
  private final ContentOperation myOperation;

  public ContentManagerEvent(@NotNull Object source, @NotNull Content content, int index, @NotNull ContentOperation operation) {
    super(source);
    myContent = content;
    myIndex = index;
    myOperation = operation;
  }

  public @NotNull Content getContent() {
    return myContent;
  }

  public int getIndex() {
    return myIndex;
  }

  public @NotNull ContentOperation getOperation() {
    return myOperation;
  }
}
