// Stand-in for the grammar checker plug-in's TextContent: the prose of a PSI element, with its domain and the offsets of unknown fragments.
package com.intellij.grazie.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TextContent {
  public enum TextDomain { COMMENTS, DOCUMENTATION, LITERALS, PLAIN_TEXT }

  private final TextDomain myDomain;
  private final String myText;
  private final List<Integer> myUnknownOffsets;

  TextContent(@NotNull TextDomain domain, @NotNull String text, @NotNull List<Integer> unknownOffsets) {
    myDomain = domain;
    myText = text;
    myUnknownOffsets = unknownOffsets;
  }

  public @NotNull TextDomain getDomain() {
    return myDomain;
  }

  /** Offsets in the text where a fragment that is no prose (code, markup) stood. */
  public @NotNull List<Integer> getUnknownOffsets() {
    return myUnknownOffsets;
  }

  @Override
  public String toString() {
    return myText;
  }

  /** The contents joined into one, the separator between each two; null for no contents. */
  public static @Nullable TextContent joinWithWhitespace(char separator, @NotNull List<? extends TextContent> contents) {
    if (contents.isEmpty()) return null;
    StringBuilder text = new StringBuilder();
    List<Integer> unknown = new ArrayList<>();
    for (TextContent content : contents) {
      if (text.length() > 0) text.append(separator);
      for (int offset : content.getUnknownOffsets()) unknown.add(text.length() + offset);
      text.append(content);
    }
    return new TextContent(contents.get(0).getDomain(), text.toString(), unknown);
  }
}
