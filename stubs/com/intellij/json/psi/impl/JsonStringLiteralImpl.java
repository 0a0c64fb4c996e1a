// Stand-in for the JSON plug-in's JsonStringLiteralImpl: a quoted string node.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

public class JsonStringLiteralImpl extends ASTWrapperPsiElement implements JsonStringLiteral {
  public JsonStringLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull String getValue() {
    return StringUtil.unescapeStringCharacters(StringUtil.unquoteString(getText()));
  }
}
