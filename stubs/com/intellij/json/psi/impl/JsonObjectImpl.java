// Stand-in for the JSON plug-in's JsonObjectImpl: an object node; its members are its property children.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class JsonObjectImpl extends ASTWrapperPsiElement implements JsonObject {
  public JsonObjectImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<JsonProperty> getPropertyList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonProperty.class);
  }

  /** The first member of that name. */
  @Override
  public @Nullable JsonProperty findProperty(@NotNull String name) {
    for (JsonProperty property : getPropertyList()) {
      if (property.getName().equals(name)) return property;
    }
    return null;
  }
}
