package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.javascript.parsing.FunctionParser;

/**
 * Function parser of ECMAScript 6 and the dialects built on it.
 */
public class ES6FunctionParser<T extends ES6Parser> extends FunctionParser<T> {
  public ES6FunctionParser(T parser) {
    super(parser);
  }

  /**
   * A comma may end parameter and argument lists.
   */
  public boolean allowLastCommaInParameterAndArgumentList() {
    return true;
  }
}
