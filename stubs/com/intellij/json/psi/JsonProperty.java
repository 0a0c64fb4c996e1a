// Stand-in for the JSON plug-in's JsonProperty: one `"name": value` member of a JSON object.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface JsonProperty extends PsiElement {
  @NotNull JsonValue getNameElement();

  JsonValue getValue();
}
