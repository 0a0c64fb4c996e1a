package com.intellij.lang.javascript.flow.psi;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf;
import com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure;
import com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Statement parser of Flow: type aliases ("type", "opaque type"), interfaces, the "declare" forms (a "declare module"
 * block, "declare module.exports: T" and "declare export default" on top of the declared functions, classes and
 * variables the function parser starts), type imports and exports, and heritage clauses with type arguments.
 */
public final class FlowJSStatementParser extends ES6StatementParser<FlowJSParser> {
  /**
   * Modifiers of a class field with a variance sign: an optional "static", then "+" or "-".
   */
  private static final JSModifiersStructure VARIANCE_FIELD_MODIFIERS = new JSOrderedModifiersStructure(
    new JSModifiersStructureLeaf(JSTokenTypes.STATIC_KEYWORD), new JSOneOfModifiersStructure(JSTokenTypes.PLUS, JSTokenTypes.MINUS));

  public FlowJSStatementParser(FlowJSParser parser) {
    super(parser);
  }

  @Override
  protected boolean isAcceptES6ExportImports() {
    return true;
  }

  /** "export type { A }". */
  @Override
  protected boolean shouldParseTypeExports(IElementType nextTokenType) {
    return nextTokenType == JSTokenTypes.TYPE_KEYWORD;
  }

  /** "import type A from" and "import typeof A from". */
  @Override
  protected boolean shouldParseTypeImports(IElementType nextTokenType) {
    return nextTokenType == JSTokenTypes.TYPE_KEYWORD || nextTokenType == JSTokenTypes.TYPEOF_KEYWORD;
  }

  /**
   * A class field with a variance sign ("+x: T", "static -y: T = v"): the sign goes into the field's attribute list;
   * other members as in ECMAScript 6.
   */
  @Override
  public void parseClassMember() {
    IElementType type = builder.getTokenType() == JSTokenTypes.STATIC_KEYWORD ? builder.lookAhead(1) : builder.getTokenType();
    if (type != JSTokenTypes.PLUS && type != JSTokenTypes.MINUS) {
      super.parseClassMember();
      return;
    }
    PsiBuilder.Marker member = builder.mark();
    myJavaScriptParser.parseModifiers(VARIANCE_FIELD_MODIFIERS, false,
                                      b -> JSKeywordSets.PROPERTY_NAMES.contains(b.getTokenType()) ||
                                           JSTokenTypes.STRING_LITERALS.contains(b.getTokenType()));
    PsiBuilder.Marker field = builder.mark();
    myJavaScriptParser.getExpressionParser().parsePropertyName();
    myJavaScriptParser.getTypeParser().tryParseType();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      parseVariableInitializer(true);
    }
    field.done(ES6StubElementTypes.FIELD);
    forceCheckForSemicolon();
    member.done(ES6StubElementTypes.FIELD_STATEMENT);
  }

  @Override
  protected void doParseStatement() {
    // "type" and "opaque" are no modifiers, so a type alias without "declare" or "export" starts here.
    if (isTypeAliasStart()) {
      parseDialectSpecificSourceElements(startAttributeListOwner());
      return;
    }
    super.doParseStatement();
  }

  private boolean isTypeAliasStart() {
    IElementType type = builder.getTokenType();
    return type == JSTokenTypes.TYPE_KEYWORD && isIdentifierName(builder.lookAhead(1)) && !hasLineTerminator(builder, 1) ||
           type == JSTokenTypes.OPAQUE_KEYWORD && builder.lookAhead(1) == JSTokenTypes.TYPE_KEYWORD;
  }

  @Override
  protected boolean parseDialectSpecificSourceElements(PsiBuilder.Marker marker) {
    IElementType type = builder.getTokenType();
    if (isTypeAliasStart()) {
      boolean opaque = type == JSTokenTypes.OPAQUE_KEYWORD;
      if (opaque) builder.advanceLexer();
      parseTypeAliasNoMarker(marker, opaque);
      return true;
    }
    if (type == JSTokenTypes.DEFAULT_KEYWORD) {
      parseDeclareExportDefaultNoMarker(marker);
      return true;
    }
    if (type == JSTokenTypes.IDENTIFIER && "module".equals(builder.getTokenText())) {
      IElementType next = builder.lookAhead(1);
      if (next == JSTokenTypes.DOT || JSTokenTypes.STRING_LITERALS.contains(next) || isIdentifierName(next)) {
        parseModuleNoMarker(marker);
        return true;
      }
    }
    return false;
  }

  /**
   * "type Name&lt;T&gt; = Type;", or "opaque type Name: Super = Type;" whose "= Type" may be left out.
   */
  private void parseTypeAliasNoMarker(@NotNull PsiBuilder.Marker alias, boolean opaque) {
    builder.advanceLexer();
    builder.advanceLexer();
    FlowJSPsiTypeParser<?> typeParser = (FlowJSPsiTypeParser<?>)myJavaScriptParser.getTypeParser();
    typeParser.tryParseTypeParameterList();
    builder.putUserData(FlowJSPsiTypeParser.OPAQUE_TYPE_KEY, opaque ? Boolean.TRUE : null);
    try {
      typeParser.parseTypeAliasType();
    }
    finally {
      builder.putUserData(FlowJSPsiTypeParser.OPAQUE_TYPE_KEY, null);
    }
    forceCheckForSemicolon();
    alias.done(JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS);
  }

  /**
   * "default" after "declare export": a declared class or function, or a type.
   */
  private void parseDeclareExportDefaultNoMarker(@NotNull PsiBuilder.Marker export) {
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.CLASS_KEYWORD) {
      parseClassNoMarker(export, true, false);
      return;
    }
    if (myJavaScriptParser.getFunctionParser().isFunctionDeclarationStart()) {
      myJavaScriptParser.getFunctionParser().parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, export);
      return;
    }
    if (!myJavaScriptParser.getTypeParser().parseType()) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.typename"));
    }
    forceCheckForSemicolon();
    export.done(FlowJSElementTypes.DECLARE_EXPORT_DECLARATION);
  }

  /**
   * "module 'name' { declarations }" or "module.exports: Type;" after "declare".
   */
  private void parseModuleNoMarker(@NotNull PsiBuilder.Marker module) {
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.DOT) {
      builder.advanceLexer();
      checkIdentifierName();
      myJavaScriptParser.getTypeParser().tryParseType();
      forceCheckForSemicolon();
      module.done(FlowJSElementTypes.DECLARE_EXPORT_DECLARATION);
      return;
    }
    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      builder.advanceLexer();
    }
    else {
      checkIdentifierName();
    }
    if (checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      while (builder.getTokenType() != JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.missing.rbrace"));
          break;
        }
        parseSourceElement();
      }
      if (builder.getTokenType() == JSTokenTypes.RBRACE) builder.advanceLexer();
    }
    module.done(FlowJSElementTypes.FLOW_MODULE);
  }

  /** "interface Name&lt;T&gt; extends A, B { members }". */
  @Override
  protected void parseInterfaceNoMarker(@NotNull PsiBuilder.Marker clazz) {
    builder.advanceLexer();
    checkIdentifierName();
    FlowJSPsiTypeParser<?> typeParser = (FlowJSPsiTypeParser<?>)myJavaScriptParser.getTypeParser();
    typeParser.tryParseTypeParameterList();
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) {
      parseReferenceList(JSStubElementTypes.EXTENDS_LIST);
    }
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      typeParser.parseObjectType();
    }
    else {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.lbrace"));
    }
    clazz.done(JSStubElementTypes.TYPESCRIPT_INTERFACE);
  }

  /** A heritage clause member with type arguments: "Base&lt;T&gt;". */
  @Override
  protected boolean parseReferenceListMember() {
    PsiBuilder.Marker member = builder.mark();
    if (!myJavaScriptParser.getTypeParser().parseQualifiedTypeName()) {
      member.drop();
      return false;
    }
    myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(true, true, true);
    member.done(JSStubElementTypes.EXTENDS_LIST_MEMBER);
    return true;
  }
}
