package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a doc inline tag node.
 */
public interface JSDocInlineTag extends JSElement {
  /** The tag as a definition ({@code link}, {@code tutorial} ...), custom tags included. */
  @NotNull JSDocTagDefinition getTagDefinition();

  /** Whether this is the given tag. */
  boolean is(@NotNull JSDocTagDefinition definition);

  /** The name path the tag points to ({@code Foo#bar} in <code>{&#64;link Foo#bar label}</code>); null where it has none. */
  @Nullable JSDocTagPart getNamepath();

  /** The tag's value where it names no path (a URL); null where it has none. */
  @Nullable JSDocTagPart getValue();

  /** The text after the name path or value (the link's label); null where there is none. */
  @Nullable String getParameterText();
}
