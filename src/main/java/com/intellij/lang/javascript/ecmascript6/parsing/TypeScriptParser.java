/*
 * Top-level TypeScript parser; it builds the expression, statement, function, type and XML-token
 * sub-parsers, passing each this instance. The one-argument constructor uses the TYPESCRIPT
 * dialect. Identifier checks go through the TypeScript identifier token set rather than the base
 * rule.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.parsing.ES6Parser;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.psi.tree.IElementType;

public class TypeScriptParser extends ES6Parser<TypeScriptExpressionParser, TypeScriptStatementParser, TypeScriptFunctionParser, TypeScriptPsiTypeParser> {
  public TypeScriptParser(PsiBuilder builder) {
    this(JavaScriptSupportLoader.TYPESCRIPT, builder);
  }

  public TypeScriptParser(JSLanguageDialect dialect, PsiBuilder builder) {
    super(dialect, builder);

    myExpressionParser = new TypeScriptExpressionParser(this);
    myStatementParser = new TypeScriptStatementParser(this);
    myFunctionParser = new TypeScriptFunctionParser(this);
    myTypeParser = new TypeScriptPsiTypeParser<>(this);
    myXmlParser = new TypeScriptXmlTokensParser(this);
  }

  @Override
  public boolean isIdentifierToken(IElementType type) {
    return JSKeywordSets.TS_IDENTIFIERS_TOKENS_SET.contains(type);
  }
}
