// Stand-in for the host platform's EmbeddedTokenHighlighter: token colors a language lends to files it is embedded in.
package com.intellij.ide.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;

public interface EmbeddedTokenHighlighter {
  @NotNull MultiMap<IElementType, TextAttributesKey> getEmbeddedTokenAttributes();
}
