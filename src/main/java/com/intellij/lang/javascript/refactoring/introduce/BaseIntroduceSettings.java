package com.intellij.lang.javascript.refactoring.introduce;

/**
 * What an introduce refactoring declares: the name, the type written for it (null for none) and whether all occurrences of the
 * expression are replaced or only the selected one.
 */
public interface BaseIntroduceSettings {
  boolean isReplaceAllOccurrences();

  String getVariableName();

  String getVariableType();
}
