// Stand-in for the host platform's RangeHighlighterEx: the range highlighter as markup models hand it out.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.RangeHighlighter;

public interface RangeHighlighterEx extends RangeHighlighter {
}
