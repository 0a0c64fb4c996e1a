package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.javascript.parsing.ExpressionParser;

/**
 * Expression parser of ECMAScript 6 and the dialects built on it.
 */
public class ES6ExpressionParser<T extends ES6Parser> extends ExpressionParser<T> {
  public ES6ExpressionParser(T parser) {
    super(parser);
  }
}
