// Stand-in for the host Java debugger's SourcePosition: a line of a PSI file.
package com.intellij.debugger;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class SourcePosition {
  private final PsiFile myFile;
  private final int myLine;

  private SourcePosition(@NotNull PsiFile file, int line) {
    myFile = file;
    myLine = line;
  }

  /** @param line 0-based */
  public static @NotNull SourcePosition createFromLine(@NotNull PsiFile file, int line) {
    return new SourcePosition(file, line);
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  /** 0-based */
  public int getLine() {
    return myLine;
  }
}
