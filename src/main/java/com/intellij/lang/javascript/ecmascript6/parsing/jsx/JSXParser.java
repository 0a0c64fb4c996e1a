package com.intellij.lang.javascript.ecmascript6.parsing.jsx;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.ecmascript6.JSXXmlTokensParser;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;

/**
 * Top level parser for JavaScript with JSX (and the dialects built on it, such as Flow).
 */
public class JSXParser extends ES6Parser<JSXExpressionParser, ES6StatementParser, JSXFunctionParser, JSPsiTypeParser> {
  public JSXParser(JSLanguageDialect dialect, PsiBuilder builder) {
    super(dialect, builder);
    myExpressionParser = new JSXExpressionParser<>(this);
    myFunctionParser = new JSXFunctionParser<>(this);
    myXmlParser = new JSXXmlTokensParser(this);
  }
}
