package com.intellij.lang.javascript.psi.jsdoc;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the parts of a JSDoc description into the text shown for it: plain text, pre blocks and inline tags,
 * then the whole description once more.
 */
public interface JSDocDescriptionProcessor {
  @NotNull String transformInlineTag(@NotNull JSDocInlineTag tag);

  /** Plain text between pre blocks and inline tags; kept as written by default. */
  default @NotNull String transformText(@NotNull String text) {
    return text;
  }

  /**
   * A pre block: its opening marker ("&lt;pre&gt;" or a code fence) and its content. By default the block is written back with
   * its closing marker.
   */
  default @NotNull String transformPreContent(@NotNull String pre, @NotNull String content) {
    return pre + content + (pre.startsWith("<") ? "</" + pre.substring(1) : pre);
  }

  /** The whole description after its parts are transformed; kept as built by default. */
  default @NotNull String postProcessDescription(@NotNull String description) {
    return description;
  }
}
