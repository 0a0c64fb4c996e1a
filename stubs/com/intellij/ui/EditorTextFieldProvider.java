// Stand-in for the host platform's EditorTextFieldProvider: makes editor text fields with given customizations.
package com.intellij.ui;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorTextFieldProvider {
  private static final EditorTextFieldProvider INSTANCE = new EditorTextFieldProvider();

  public static @NotNull EditorTextFieldProvider getInstance() {
    return INSTANCE;
  }

  /**
   * The language and project are ignored in this stub, so the field is plain text; the platform's
   * provider makes a field for that language and project.
   */
  public @NotNull EditorTextField getEditorField(@NotNull Language language, @Nullable Project project,
                                                 @NotNull Iterable<? extends EditorCustomization> features) {
    EditorTextField field = new EditorTextField();
    Editor editor = field.getEditor(true);
    if (editor instanceof EditorEx editorEx) {
      for (EditorCustomization feature : features) feature.customize(editorEx);
    }
    return field;
  }
}
