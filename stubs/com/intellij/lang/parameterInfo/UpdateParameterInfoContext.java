// Stand-in for the host platform's UpdateParameterInfoContext: the caret's place while a parameter hint is shown.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiFile;

public interface UpdateParameterInfoContext {
  PsiFile getFile();

  int getOffset();

  int getCurrentParameter();

  void setCurrentParameter(int index);
}
