// Stand-in for the JSON plug-in's JsonNumberLiteralImpl: a number node.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonNumberLiteralImpl extends ASTWrapperPsiElement implements JsonNumberLiteral {
  public JsonNumberLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public double getValue() {
    return Double.parseDouble(getText());
  }
}
