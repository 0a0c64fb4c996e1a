/*
 * Defines where HTTP client console output goes: text printed with a console content type, or text
 * rendered as a given file type. Flushing, embedding Swing components and adding inline or block
 * editor elements have default bodies that only assert the event dispatch thread and otherwise do
 * nothing. Implementations override the operations they support, and preview support is off unless
 * overridden.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpClientMessagePrinter {
  void print(@NotNull String message, @NotNull ConsoleViewContentType contentType);

  void printAsFileType(@NotNull String message, @NotNull FileType fileType);

  @RequiresEdt
  default void flush() {
    ApplicationManager.getApplication().assertIsDispatchThread();
  }

  @RequiresEdt
  default @Nullable Disposable addInlineEmbeddedComponent(@NotNull JComponent component, @Nullable Disposable componentDisposable) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    // The default embeds nothing and returns no disposable.
    return null;
  }

  @RequiresEdt
  default void addInlineElementOnCurrentPosition(int aboveOffset, @NotNull Function<Editor, EditorCustomElementRenderer> rendererProvider) {
    ApplicationManager.getApplication().assertIsDispatchThread();
  }

  @RequiresEdt
  default void addBlockElementOnCurrentPosition(boolean above,
                                                @NotNull Function<Editor, EditorCustomElementRenderer> rendererProvider) {
    ApplicationManager.getApplication().assertIsDispatchThread();
  }

  default boolean isPreviewSupported() {
    return false;
  }

  /**
   * Lets an implementation expose a Disposable to be used as a parent.
   */
  interface ParentDisposableProvider {
    Disposable getParentDisposable();
  }
}
