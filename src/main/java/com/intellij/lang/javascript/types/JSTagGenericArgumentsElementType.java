package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.parsing.JavaScriptParser;

import org.jetbrains.annotations.NotNull;

/**
 * Embedded-script element type for generic arguments written inside an XML tag. The JavaScript
 * parser reads its content as a type, not as an expression.
 */
public final class JSTagGenericArgumentsElementType extends JSEmbeddedExpressionElementTypeBase {
  public JSTagGenericArgumentsElementType() {
    super("XML_JS_GENERIC_ARG_SCRIPT");
  }

  @Override
  protected void doParseWithJSParser(@NotNull ASTNode chameleon, JavaScriptParser<?, ?, ?, ?> jsParser) {
    // The chameleon node is not consulted here, because the parser consumes the content itself.
    jsParser.getExpressionParser().parseTypeInEmbeddedTypeContext();
  }
}
