package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.parsing.JSXmlTokensParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;

/**
 * Parser for JSX tags given as XML tokens: as for E4X literals, but each tag becomes a JSX literal expression.
 */
public class JSXXmlTokensParser extends JSXmlTokensParser {
  public JSXXmlTokensParser(@NotNull JavaScriptParser<?, ?, ?, ?> parser) {
    super(parser);
  }

  @Override
  protected IElementType getXmlLiteralElementType() {
    return JSElementTypes.JSX_XML_LITERAL_EXPRESSION;
  }

  @Override
  protected void parseNestedTag(@NotNull Stack<String> names) {
    parseTag(names);
  }
}
