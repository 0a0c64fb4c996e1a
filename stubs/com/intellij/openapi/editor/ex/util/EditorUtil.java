// Stand-in for the host platform's EditorUtil: ties a disposable to the life of an editor. The stand-in's editors are only
// released, never disposed, so a disposable given for an editor already released is disposed at once and the others stay.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

public final class EditorUtil {
  /** The font editors show text in: the platform's monospaced font at the default size. */
  public static @NotNull java.awt.Font getEditorFont() {
    return new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 13);
  }

  private EditorUtil() {
  }

  /** The editor shows a file's text (not a console or a preview of another text). */
  public static boolean isRealFileEditor(@NotNull Editor editor) {
    return com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(editor.getDocument()) != null;
  }

  /** The width of the caret in pixels. */
  public static int getDefaultCaretWidth() {
    return 2;
  }

  public static void disposeWithEditor(@NotNull Editor editor, @NotNull Disposable disposable) {
    if (editor.isDisposed()) Disposer.dispose(disposable);
  }
}
