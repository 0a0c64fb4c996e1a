package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.psi.tree.IElementType;

/**
 * Parser for type annotations. Plain JavaScript knows only the ": Type" annotations of its ECMAScript 4 flavour,
 * where a type is a qualified name or "*"; dialects with a type language override it.
 */
public class JSPsiTypeParser<T extends JavaScriptParser> extends JavaScriptParserBase<T> {
  public JSPsiTypeParser(T parser) {
    super(parser);
  }

  /**
   * ": Type" if a colon comes; returns whether it did.
   */
  public boolean tryParseType() {
    if (builder.getTokenType() != JSTokenTypes.COLON) return false;
    builder.advanceLexer();
    if (!parseType()) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.typename"));
    }
    return true;
  }

  public boolean tryParseFunctionReturnType() {
    return tryParseType();
  }

  public boolean tryParseArrowFunctionReturnType() {
    return tryParseType();
  }

  public boolean parseType() {
    if (builder.getTokenType() == JSTokenTypes.MULT) {
      myJavaScriptParser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION);
      return true;
    }
    return parseQualifiedTypeName();
  }

  public void parseTypeInGenericArgument() {
    parseType();
  }

  /**
   * "a.b.C": each step is a reference qualified by the one before.
   */
  public boolean parseQualifiedTypeName() {
    IElementType type = builder.getTokenType();
    if (!isIdentifierName(type)) return false;
    PsiBuilder.Marker reference = builder.mark();
    builder.advanceLexer();
    return parseQualifiedTypeNameTail(reference);
  }

  /**
   * The ".b.C" steps after the first name, which the given marker (opened before it) closes as a reference.
   */
  protected boolean parseQualifiedTypeNameTail(PsiBuilder.Marker reference) {
    while (true) {
      reference.done(JSElementTypes.REFERENCE_EXPRESSION);
      if (builder.getTokenType() != JSTokenTypes.DOT || !JSKeywordSets.IDENTIFIER_NAMES.contains(builder.lookAhead(1))) break;
      reference = reference.precede();
      builder.advanceLexer();
      builder.advanceLexer();
    }
    return true;
  }

  /**
   * Type parameters ("&lt;T&gt;") exist only in dialects with generics; returns false only for a malformed list.
   */
  public boolean tryParseTypeParameterList() {
    return true;
  }

  public boolean tryParseTypeArgumentList(boolean acceptUnions, boolean inTypeDeclaration, boolean throwErrors) {
    return false;
  }

  public boolean parseOptionalTypeArgumentListInExpression() {
    return false;
  }
}
