// Stand-in for the host platform's FileHyperlinkRawData: a file position found in a console line, with the link's range in the line.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

public class FileHyperlinkRawData {
  private final String myFilePath;
  private final int myDocumentLine;
  private final int myDocumentColumn;
  private final int myHyperlinkStartInd;
  private final int myHyperlinkEndInd;

  public FileHyperlinkRawData(@NotNull String filePath, int documentLine, int documentColumn, int hyperlinkStartInd, int hyperlinkEndInd) {
    myFilePath = filePath;
    myDocumentLine = documentLine;
    myDocumentColumn = documentColumn;
    myHyperlinkStartInd = hyperlinkStartInd;
    myHyperlinkEndInd = hyperlinkEndInd;
  }

  public @NotNull String getFilePath() {
    return myFilePath;
  }

  public int getDocumentLine() {
    return myDocumentLine;
  }

  public int getDocumentColumn() {
    return myDocumentColumn;
  }

  public int getHyperlinkStartInd() {
    return myHyperlinkStartInd;
  }

  public int getHyperlinkEndInd() {
    return myHyperlinkEndInd;
  }
}
