package com.intellij.lang.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.parsing.ExpressionParser;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.javascript.parsing.JSPsiTypeParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.parsing.StatementParser;

/**
 * Top level parser for ECMAScript 6 and later: classes with fields, methods and static blocks on top of the
 * JavaScript parser.
 */
public class ES6Parser<E extends ExpressionParser, S extends StatementParser, F extends FunctionParser, T extends JSPsiTypeParser>
  extends JavaScriptParser<E, S, F, T> {

  public ES6Parser(PsiBuilder builder) {
    this(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder);
  }

  public ES6Parser(JSLanguageDialect dialect, PsiBuilder builder) {
    super(dialect, builder);
    // Subclasses replace these with their own parser types, as the base parser does for its helpers.
    myExpressionParser = (E)new ES6ExpressionParser<>(this);
    myStatementParser = (S)new ES6StatementParser<>(this);
    myFunctionParser = (F)new ES6FunctionParser<>(this);
  }
}
