// Stand-in for the host platform's HighlightDisplayLevel: the severity an inspection's problems are shown with by default.
package com.intellij.codeHighlighting;

public final class HighlightDisplayLevel {
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK WARNING");
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");

  private final String myName;

  private HighlightDisplayLevel(String name) {
    myName = name;
  }

  /**
   * This stub knows only these three levels, so any other name, such as one for the platform's
   * INFO or DO_NOT_SHOW levels, gives null.
   */
  public static HighlightDisplayLevel find(String name) {
    for (HighlightDisplayLevel level : new HighlightDisplayLevel[]{WEAK_WARNING, WARNING, ERROR}) {
      if (level.myName.equals(name)) return level;
    }
    return null;
  }

  public com.intellij.lang.annotation.HighlightSeverity getSeverity() {
    if (this == ERROR) return com.intellij.lang.annotation.HighlightSeverity.ERROR;
    return this == WEAK_WARNING ? com.intellij.lang.annotation.HighlightSeverity.WEAK_WARNING
                                : com.intellij.lang.annotation.HighlightSeverity.WARNING;
  }

  public javax.swing.Icon getIcon() {
    return this == ERROR ? com.intellij.icons.AllIcons.General.Error : com.intellij.icons.AllIcons.General.Warning;
  }

  @Override
  public String toString() {
    return myName;
  }
}
