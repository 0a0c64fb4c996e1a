// Stand-in for the host platform's InlayParameterHintsProvider: the extension (codeInsight.parameterNameHints) giving parameter name hints.
package com.intellij.codeInsight.hints;

import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface InlayParameterHintsProvider {
  List<InlayInfo> getParameterHints(PsiElement element);

  HintInfo getHintInfo(PsiElement element);

  Set<String> getDefaultBlackList();

  default List<Option> getSupportedOptions() {
    return Collections.emptyList();
  }

  default String getBlacklistExplanationHTML() {
    return "";
  }

  default String getProperty(String key) {
    return null;
  }
}
