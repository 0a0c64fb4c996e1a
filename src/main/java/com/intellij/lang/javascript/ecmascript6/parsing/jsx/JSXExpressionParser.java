/*
 * Binds the ES6 expression parser to a JSX parser type, adding only a constructor of its own.
 */
package com.intellij.lang.javascript.ecmascript6.parsing.jsx;

import com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser;

/**
 * Expression parser of JavaScript with JSX.
 */
public class JSXExpressionParser<T extends JSXParser> extends ES6ExpressionParser<T> {
  public JSXExpressionParser(T parser) {
    super(parser);
  }
}
