// Stand-in for the JSON plug-in's JsonProperty: one `"name": value` member of a JSON object.
package com.intellij.json.psi;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface JsonProperty extends PsiElement {
  /** The member name: the name element's text without its quotes. */
  default @NotNull String getName() {
    return StringUtil.unquoteString(getNameElement().getText());
  }

  @NotNull JsonValue getNameElement();

  JsonValue getValue();
}
