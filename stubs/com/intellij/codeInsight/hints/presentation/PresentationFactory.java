// Stand-in for the host platform's PresentationFactory: builds inlay presentations for an editor.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.codeInsight.hints.InlayPresentationFactory;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PresentationFactory implements InlayPresentationFactory {
  private final Editor myEditor;

  public PresentationFactory(@NotNull Editor editor) {
    myEditor = editor;
  }

  /** Plain text in the editor's font. */
  public @NotNull InlayPresentation text(@NotNull String text) {
    return smallText(text);
  }

  /** No tooltip pops up here: the base presentation is shown as it is. */
  public @NotNull InlayPresentation withTooltip(@NotNull String tooltip, @NotNull InlayPresentation base) {
    return base;
  }

  public @NotNull InlayPresentation seq(@NotNull InlayPresentation @NotNull ... presentations) {
    return new SequencePresentation(List.of(presentations));
  }
}
