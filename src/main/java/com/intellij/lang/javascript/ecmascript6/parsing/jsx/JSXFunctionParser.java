package com.intellij.lang.javascript.ecmascript6.parsing.jsx;

import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;

/**
 * Function parser of JavaScript with JSX.
 */
public class JSXFunctionParser<T extends JSXParser> extends ES6FunctionParser<T> {
  public JSXFunctionParser(T parser) {
    super(parser);
  }
}
