package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.lang.javascript.refactoring.introduce.BaseIntroduceSettings;

/**
 * What Introduce Variable declares: besides the name, type and occurrences, the keyword of the declaration.
 */
public interface Settings extends BaseIntroduceSettings {
  /** The keyword a variable is introduced with. */
  enum IntroducedVarType {
    VAR, LET, CONST
  }

  IntroducedVarType getIntroducedVarType();
}
