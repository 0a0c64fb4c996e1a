// Stand-in for the host platform's CodeFoldingSettings: the editor's language-independent "collapse by default" flags.
package com.intellij.codeInsight.folding;

public class CodeFoldingSettings {
  private static final CodeFoldingSettings INSTANCE = new CodeFoldingSettings();

  public boolean COLLAPSE_IMPORTS = true;
  public boolean COLLAPSE_METHODS;
  public boolean COLLAPSE_FILE_HEADER = true;
  public boolean COLLAPSE_DOC_COMMENTS;

  public static CodeFoldingSettings getInstance() {
    return INSTANCE;
  }
}
