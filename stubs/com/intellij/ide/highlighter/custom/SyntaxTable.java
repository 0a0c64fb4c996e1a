// Stand-in for the host platform's SyntaxTable: the keywords and comment markers of a file type highlighted without a parser.
package com.intellij.ide.highlighter.custom;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;
import java.util.TreeSet;

public class SyntaxTable {
  private final Set<String> myKeywords1 = new TreeSet<>();
  private String myLineComment;
  public boolean lineCommentOnlyAtStart;

  public void addKeyword1(@NotNull String keyword) {
    myKeywords1.add(keyword);
  }

  public @NotNull Set<String> getKeywords1() {
    return myKeywords1;
  }

  public void setLineComment(@Nullable String lineComment) {
    myLineComment = lineComment;
  }

  public @Nullable String getLineComment() {
    return myLineComment;
  }
}
