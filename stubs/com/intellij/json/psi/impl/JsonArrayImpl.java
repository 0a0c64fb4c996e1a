// Stand-in for the JSON plug-in's JsonArrayImpl: an array node; its elements are its value children.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class JsonArrayImpl extends ASTWrapperPsiElement implements JsonArray {
  public JsonArrayImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<JsonValue> getValueList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
  }
}
