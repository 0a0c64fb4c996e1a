// Stand-in for the JSON plug-in's JsonPropertyImpl: a `"name": value` node; the first value child is the name.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class JsonPropertyImpl extends ASTWrapperPsiElement implements JsonProperty {
  public JsonPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull String getName() {
    // A name element that is no string literal makes this cast throw, while the JSON plug-in reads
    // an unquoted name from the element's text.
    return ((JsonStringLiteral)getNameElement()).getValue();
  }

  @Override
  public @NotNull JsonValue getNameElement() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class).get(0);
  }

  @Override
  public JsonValue getValue() {
    List<JsonValue> values = PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
    return values.size() > 1 ? values.get(1) : null;
  }
}
