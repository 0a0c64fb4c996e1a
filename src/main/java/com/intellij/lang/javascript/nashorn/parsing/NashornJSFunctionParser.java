/*
 * Parses a function name as ES6 does, but discards the base result and always reports success to
 * the caller.
 */
package com.intellij.lang.javascript.nashorn.parsing;

import com.intellij.lang.ecmascript6.parsing.ES6FunctionParser;
import com.intellij.lang.javascript.parsing.FunctionParser;

public final class NashornJSFunctionParser extends ES6FunctionParser<NashornJSParser> {
  NashornJSFunctionParser(final NashornJSParser nashornJSParser) {
    super(nashornJSParser);
  }

  @Override
  public boolean parseFunctionName(final boolean functionKeywordWasOmitted, FunctionParser.Context context) {
    super.parseFunctionName(functionKeywordWasOmitted, context);

    return true;
  }
}
