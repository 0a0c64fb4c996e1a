/*
 * Creates the Flow parser on top of the JSX parser for the Flow dialect and replaces its
 * statement, function, expression and type sub-parsers with Flow versions that all receive this
 * parser.
 */
package com.intellij.lang.javascript.flow.psi;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser;

public final class FlowJSParser extends JSXParser {
  public FlowJSParser(PsiBuilder builder) {
    super(JavaScriptSupportLoader.FLOW_JS, builder);
    myStatementParser = new FlowJSStatementParser(this);
    myFunctionParser = new FlowJSFunctionParser(this);
    myExpressionParser = new FlowJSExpressionParser(this);
    myTypeParser = new FlowJSPsiTypeParser<>(this);
  }
}
