// Stand-in for the JSON plug-in's JsonBooleanLiteralImpl: a `true` or `false` node.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonBooleanLiteralImpl extends ASTWrapperPsiElement implements JsonBooleanLiteral {
  public JsonBooleanLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean getValue() {
    return "true".equals(getText());
  }
}
