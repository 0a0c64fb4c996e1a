// Stand-in for the host platform's WebEditorOptions: the markup editing options (closing tags typed for you).
package com.intellij.application.options.editor;

import org.jetbrains.annotations.NotNull;

public class WebEditorOptions {
  private static final WebEditorOptions INSTANCE = new WebEditorOptions();

  private boolean myAutomaticallyInsertClosingTag = true;

  public static @NotNull WebEditorOptions getInstance() {
    return INSTANCE;
  }

  public boolean isAutomaticallyInsertClosingTag() {
    return myAutomaticallyInsertClosingTag;
  }

  public void setAutomaticallyInsertClosingTag(boolean automaticallyInsertClosingTag) {
    myAutomaticallyInsertClosingTag = automaticallyInsertClosingTag;
  }
}
