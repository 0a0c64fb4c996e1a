// Stand-in for the host platform's HtmlChunk: a piece of HTML (text is escaped, tags wrap their content).
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public abstract class HtmlChunk {
  public abstract void appendTo(@NotNull StringBuilder builder);

  public static @NotNull HtmlChunk text(@NotNull String text) {
    return new HtmlChunk() {
      @Override
      public void appendTo(@NotNull StringBuilder builder) {
        builder.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
      }
    };
  }

  public static @NotNull HtmlChunk raw(@NotNull String html) {
    return new HtmlChunk() {
      @Override
      public void appendTo(@NotNull StringBuilder builder) {
        builder.append(html);
      }
    };
  }

  public static @NotNull HtmlChunk br() {
    return raw("<br/>");
  }

  public static @NotNull HtmlChunk link(@NotNull String target, @NotNull String text) {
    return new HtmlChunk() {
      @Override
      public void appendTo(@NotNull StringBuilder builder) {
        builder.append("<a href=\"").append(target.replace("\"", "&quot;")).append("\">");
        text(text).appendTo(builder);
        builder.append("</a>");
      }
    };
  }

  public static @NotNull Element tag(@NotNull String tagName) {
    return new Element(tagName);
  }

  public static @NotNull Element html() {
    return new Element("html");
  }

  /** A tag with attributes and children. */
  public static final class Element extends HtmlChunk {
    private final String myTagName;
    private final java.util.Map<String, String> myAttributes = new java.util.LinkedHashMap<>();
    private final java.util.List<HtmlChunk> myChildren = new java.util.ArrayList<>();

    private Element(@NotNull String tagName) {
      myTagName = tagName;
    }

    /**
     * attr, addText and child change this element in place and answer it, unlike the platform's
     * HtmlChunk.Element, which is immutable and answers a new element each time; a shared element
     * here keeps everything added to it.
     */
    public @NotNull Element attr(@NotNull String name, @NotNull String value) {
      myAttributes.put(name, value);
      return this;
    }

    public @NotNull Element addText(@NotNull String text) {
      myChildren.add(text(text));
      return this;
    }

    public @NotNull Element child(@NotNull HtmlChunk chunk) {
      myChildren.add(chunk);
      return this;
    }

    @Override
    public void appendTo(@NotNull StringBuilder builder) {
      builder.append('<').append(myTagName);
      myAttributes.forEach((name, value) -> builder.append(' ').append(name).append("=\"").append(value.replace("\"", "&quot;")).append('"'));
      builder.append('>');
      for (HtmlChunk child : myChildren) child.appendTo(builder);
      builder.append("</").append(myTagName).append('>');
    }
  }

  public @NotNull HtmlChunk bold() {
    return wrapWith("b");
  }

  /**
   * Because child mutates in this stub, the element passed in gains this chunk as a child, whereas
   * the platform leaves the argument untouched.
   */
  public @NotNull Element wrapWith(@NotNull Element element) {
    return element.child(this);
  }

  public @NotNull HtmlChunk wrapWith(@NotNull String tag) {
    HtmlChunk inner = this;
    return new HtmlChunk() {
      @Override
      public void appendTo(@NotNull StringBuilder builder) {
        builder.append('<').append(tag).append('>');
        inner.appendTo(builder);
        builder.append("</").append(tag).append('>');
      }
    };
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    appendTo(builder);
    return builder.toString();
  }
}
