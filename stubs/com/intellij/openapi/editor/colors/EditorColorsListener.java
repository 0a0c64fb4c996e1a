// Stand-in for the host platform's EditorColorsListener: told when the global colour scheme changes.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.Nullable;

import java.util.EventListener;

@FunctionalInterface
public interface EditorColorsListener extends EventListener {
  void globalSchemeChange(@Nullable EditorColorsScheme scheme);
}
