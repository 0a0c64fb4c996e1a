// Stand-in for the host platform's TextEditorHighlightingPassFactoryRegistrar: the extension
// (com.intellij.highlightingPassFactory) that registers pass factories for a project.
package com.intellij.codeHighlighting;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface TextEditorHighlightingPassFactoryRegistrar {
  void registerHighlightingPassFactory(@NotNull TextEditorHighlightingPassRegistrar registrar, @NotNull Project project);
}
