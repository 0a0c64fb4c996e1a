// Stand-in for the host platform's HtmlBuilder: builds HTML from escaped text and chunks.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class HtmlBuilder {
  private final List<HtmlChunk> myChunks = new ArrayList<>();

  public @NotNull HtmlBuilder append(@NotNull String text) {
    myChunks.add(HtmlChunk.text(text));
    return this;
  }

  public @NotNull HtmlBuilder append(@NotNull HtmlChunk chunk) {
    myChunks.add(chunk);
    return this;
  }

  public @NotNull HtmlBuilder br() {
    myChunks.add(HtmlChunk.br());
    return this;
  }

  public @NotNull HtmlChunk toFragment() {
    return HtmlChunk.raw(toString());
  }

  public @NotNull HtmlChunk wrapWith(@NotNull String tag) {
    return toFragment().wrapWith(tag);
  }

  public @NotNull HtmlChunk.Element wrapWith(@NotNull HtmlChunk.Element element) {
    return element.child(toFragment());
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    for (HtmlChunk chunk : myChunks) chunk.appendTo(builder);
    return builder.toString();
  }

  public @NotNull HtmlBuilder appendLink(@NotNull String target, @NotNull String text) {
    return append(HtmlChunk.link(target, text));
  }

  /** The built HTML in html and body tags. */
  public @NotNull HtmlChunk.Element wrapWithHtmlBody() {
    return HtmlChunk.html().child(HtmlChunk.tag("body").child(toFragment()));
  }
}
