// Stand-in for the host platform's EditorFactoryEvent: an editor created or released by the editor factory.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class EditorFactoryEvent extends EventObject {
  private final Editor myEditor;

  public EditorFactoryEvent(@NotNull EditorFactory factory, @NotNull Editor editor) {
    super(factory);
    myEditor = editor;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }
}
