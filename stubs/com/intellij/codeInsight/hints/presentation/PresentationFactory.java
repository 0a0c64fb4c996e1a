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

  public @NotNull InlayPresentation seq(@NotNull InlayPresentation @NotNull ... presentations) {
    return new SequencePresentation(List.of(presentations));
  }
}
