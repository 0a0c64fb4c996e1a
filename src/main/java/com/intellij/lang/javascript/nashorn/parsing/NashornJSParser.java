package com.intellij.lang.javascript.nashorn.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;

/**
 * Parser of Nashorn scripts: ECMAScript 6 with Nashorn's call and function forms (an object literal
 * after a call, functions without a name).
 */
public final class NashornJSParser extends ES6Parser<NashornJSExpressionParser, ES6StatementParser, NashornJSFunctionParser, JSPsiTypeParser> {
  public NashornJSParser(PsiBuilder builder) {
    super(JavaScriptSupportLoader.NASHORN_JS, builder);
    myExpressionParser = new NashornJSExpressionParser(this);
    myFunctionParser = new NashornJSFunctionParser(this);
  }
}
