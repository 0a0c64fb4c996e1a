// Stand-in for the host platform's EditorSettingsExternalizable: the editor options of the application, the host's defaults.
package com.intellij.openapi.editor.ex;

import org.jetbrains.annotations.NotNull;

public class EditorSettingsExternalizable {
  private static final EditorSettingsExternalizable INSTANCE = new EditorSettingsExternalizable();

  private final boolean myInsertParenthesesAutomatically = true;
  private final boolean myShowQuickDocOnMouseOverElement = true;

  public static @NotNull EditorSettingsExternalizable getInstance() {
    return INSTANCE;
  }

  public boolean isInsertParenthesesAutomatically() {
    return myInsertParenthesesAutomatically;
  }

  public boolean isShowQuickDocOnMouseOverElement() {
    return myShowQuickDocOnMouseOverElement;
  }
}
