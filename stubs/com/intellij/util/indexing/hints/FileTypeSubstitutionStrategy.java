// Stand-in for the host platform's FileTypeSubstitutionStrategy: whether an input filter sees a file's type before or after
// language substitution.
package com.intellij.util.indexing.hints;

public enum FileTypeSubstitutionStrategy {
  BEFORE_SUBSTITUTION,
  AFTER_SUBSTITUTION
}
