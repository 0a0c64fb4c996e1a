// Stand-in for the JSON plug-in's JsonNullLiteralImpl: a `null` node.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonNullLiteral;
import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;

public class JsonNullLiteralImpl extends ASTWrapperPsiElement implements JsonNullLiteral {
  public JsonNullLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }
}
