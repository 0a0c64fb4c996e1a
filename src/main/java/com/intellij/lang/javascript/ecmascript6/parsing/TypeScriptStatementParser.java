/*
 * Extends the ES6 statement parser with TypeScript declarations, using token lookahead to decide
 * which form starts before consuming anything. "export =", "export as namespace" and import-equals
 * are taken in parseSourceElement with a fresh marker, or in parseDialectSpecificSourceElements
 * with the caller's marker, where type aliases, enums and namespaces/modules are dispatched too
 * once isDeclarationStart agrees. Each NoMarker method consumes its tokens from the shared builder
 * and closes the marker it was handed with the element type of the construct. Module bodies call
 * parseSourceElement recursively, so declarations nest. Class members use speculative parsing with
 * rollback to tell methods from fields.
 */
package com.intellij.lang.javascript.ecmascript6.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.parsing.ES6StatementParser;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.parsing.FunctionParser;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Statement parser of TypeScript: interfaces, type aliases, enums, namespaces and modules (ambient ones
 * too), "declare global", "import x = require(...)" and "import x = A.B", "export =", "export as namespace",
 * abstract classes, and class members with optional marks and index signatures.
 */
public class TypeScriptStatementParser extends ES6StatementParser<TypeScriptParser> {
  public TypeScriptStatementParser(TypeScriptParser parser) {
    super(parser);
  }

  /** "const enum", which starts an enum rather than a constant. */
  public static boolean isConstEnum(@NotNull PsiBuilder builder) {
    // Only peeks one token ahead without advancing, so callers can decide before consuming
    // "const"; a "const" not followed by "enum" stays a variable declaration.
    return builder.getTokenType() == JSTokenTypes.CONST_KEYWORD && builder.lookAhead(1) == JSTokenTypes.ENUM_KEYWORD;
  }

  /** "export as namespace Name". */
  public boolean isGlobalModuleExport() {
    // Three-token lookahead; "export as" without "namespace" after it gives false.
    return builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD && builder.lookAhead(1) == JSTokenTypes.AS_KEYWORD &&
           builder.lookAhead(2) == JSTokenTypes.NAMESPACE_KEYWORD;
  }

  @Override
  public void parseSourceElement() {
    // Both forms are claimed here before falling back to the superclass, with a marker opened at
    // "export" because no modifiers precede it.
    if (builder.getTokenType() == JSTokenTypes.EXPORT_KEYWORD &&
        (builder.lookAhead(1) == JSTokenTypes.EQ || isGlobalModuleExport())) {
      PsiBuilder.Marker export = builder.mark();
      parseExportAssignmentNoMarker(export);
      return;
    }
    // The name sits one token after "import"; "import x from 'm'" fails because the token after x
    // is not "=".
    if (builder.getTokenType() == JSTokenTypes.IMPORT_KEYWORD && isImportEquals(1)) {
      PsiBuilder.Marker statement = builder.mark();
      parseImportEqualsNoMarker(statement);
      return;
    }
    super.parseSourceElement();
  }

  /** TypeScript files have ES6 imports and exports. */
  @Override
  protected boolean isAcceptES6ExportImports() {
    return true;
  }

  /** "export type { A }" and "export type * from": exports of types only. */
  @Override
  protected boolean shouldParseTypeExports(IElementType nextTokenType) {
    return nextTokenType == JSTokenTypes.TYPE_KEYWORD;
  }

  /** "import type A from", "import type { A }": imports of types only. */
  @Override
  protected boolean shouldParseTypeImports(IElementType nextTokenType) {
    return nextTokenType == JSTokenTypes.TYPE_KEYWORD;
  }

  @Override
  protected boolean isPossibleStartStatementModifier(IElementType token) {
    // Besides the inherited starts, "export" and any TypeScript declaration keyword that
    // isDeclarationStart accepts count as a possible start.
    return super.isPossibleStartStatementModifier(token) || token == JSTokenTypes.EXPORT_KEYWORD || isDeclarationStart();
  }

  /** A keyword that starts a TypeScript declaration here, rather than naming something. */
  private boolean isDeclarationStart() {
    IElementType type = builder.getTokenType();
    IElementType next = builder.lookAhead(1);
    // A line break after "type" keeps it an ordinary name, so "type\nFoo" is not an alias; "type =
    // 1" fails because "=" is not an identifier name.
    if (type == JSTokenTypes.TYPE_KEYWORD) return isIdentifierName(next) && !hasLineTerminator(builder, 1);
    if (type == JSTokenTypes.ENUM_KEYWORD) return isIdentifierName(next);
    if (type == JSTokenTypes.NAMESPACE_KEYWORD || type == JSTokenTypes.MODULE_KEYWORD) {
      // "namespace A" and "module 'm'" qualify only when the name or string literal is on the same
      // line.
      return (isIdentifierName(next) || JSTokenTypes.STRING_LITERALS.contains(next)) && !hasLineTerminator(builder, 1);
    }
    // Only "global {" opens a global augmentation; "global" elsewhere is left to the inherited
    // parsing.
    if (type == JSTokenTypes.GLOBAL_KEYWORD) return next == JSTokenTypes.LBRACE;
    // Any other token reaches this line and is a declaration start only as "const enum".
    return isConstEnum(builder);
  }

  @Override
  protected boolean parseDialectSpecificSourceElements(PsiBuilder.Marker marker) {
    IElementType type = builder.getTokenType();
    // Same checks as parseSourceElement, but the marker comes from the caller, so the finished
    // node also spans whatever the caller parsed before it.
    if (type == JSTokenTypes.EXPORT_KEYWORD && (builder.lookAhead(1) == JSTokenTypes.EQ || isGlobalModuleExport())) {
      parseExportAssignmentNoMarker(marker);
      return true;
    }
    if (type == JSTokenTypes.IMPORT_KEYWORD && isImportEquals(1)) {
      parseImportEqualsNoMarker(marker);
      return true;
    }
    // Returning false hands the tokens back to the caller; past this gate the token is one of
    // type, enum, const, namespace, module or global.
    if (!isDeclarationStart()) return false;
    if (type == JSTokenTypes.TYPE_KEYWORD) {
      parseTypeAliasNoMarker(marker);
    }
    else if (type == JSTokenTypes.ENUM_KEYWORD || type == JSTokenTypes.CONST_KEYWORD) {
      parseEnumNoMarker(marker);
    }
    else {
      // The remaining starts are namespace, module and global.
      parseModuleNoMarker(marker);
    }
    return true;
  }

  /** "import name =" at the given distance from "import": an import-equals declaration. */
  private boolean isImportEquals(int nameAt) {
    IElementType name = builder.lookAhead(nameAt);
    // The "import type Name =" form is tried first. For "import type T = require('m')" with nameAt
    // 1, the lookaheads give type, T, "=", so it matches.
    if (name == JSTokenTypes.TYPE_KEYWORD && isIdentifierName(builder.lookAhead(nameAt + 1)) &&
        builder.lookAhead(nameAt + 2) == JSTokenTypes.EQ) {
      return true;
    }
    return isIdentifierName(name) && builder.lookAhead(nameAt + 1) == JSTokenTypes.EQ;
  }

  /** "import x = require('m');" or "import x = A.B;". */
  private void parseImportEqualsNoMarker(@NotNull PsiBuilder.Marker statement) {
    builder.advanceLexer();
    // "type" is skipped only when "=" is two tokens on, so in "import type = A" the word "type" is
    // kept as the name.
    if (builder.getTokenType() == JSTokenTypes.TYPE_KEYWORD && builder.lookAhead(2) == JSTokenTypes.EQ) builder.advanceLexer();
    // These two advances skip the name and "=", which isImportEquals already confirmed, so no
    // checks are needed.
    builder.advanceLexer();
    builder.advanceLexer();
    // "require(" makes an external module reference; anything else must be a qualified name such
    // as A.B.C.
    if (builder.getTokenType() == JSTokenTypes.REQUIRE_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR) {
      PsiBuilder.Marker reference = builder.mark();
      // Skips "require" and the opening parenthesis, both confirmed by the lookahead above.
      builder.advanceLexer();
      builder.advanceLexer();
      if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
        builder.advanceLexer();
      }
      else {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.string.literal"));
      }
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen");
      reference.done(TypeScriptStubElementTypes.EXTERNAL_MODULE_REFERENCE);
    }
    else if (!myJavaScriptParser.getTypeParser().parseQualifiedTypeName()) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.typename"));
    }
    forceCheckForSemicolon();
    statement.done(TypeScriptElementTypes.IMPORT_STATEMENT);
  }

  /** "export = expression;" (an export assignment) or "export as namespace Name;" (a global module export). */
  private void parseExportAssignmentNoMarker(@NotNull PsiBuilder.Marker export) {
    // Callers guarantee the next token is either "=" or "as namespace".
    builder.advanceLexer();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      builder.advanceLexer();
      if (!myJavaScriptParser.getExpressionParser().parseAssignmentExpression(true)) {
        builder.error(JavaScriptBundle.message("javascript.parser.message.expected.expression"));
      }
      forceCheckForSemicolon();
      export.done(TypeScriptStubElementTypes.EXPORT_ASSIGNMENT);
      return;
    }
    // Skips "as" and "namespace", which isGlobalModuleExport confirmed.
    builder.advanceLexer();
    builder.advanceLexer();
    checkIdentifierName();
    forceCheckForSemicolon();
    export.done(JSStubElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT);
  }

  /** "type Name&lt;T&gt; = Type;". */
  private void parseTypeAliasNoMarker(@NotNull PsiBuilder.Marker alias) {
    // Skips "type" and the alias name, whose presence isDeclarationStart checked, then reads an
    // optional type parameter list.
    builder.advanceLexer();
    builder.advanceLexer();
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    myJavaScriptParser.getTypeParser().parseTypeAliasType();
    forceCheckForSemicolon();
    alias.done(JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS);
  }

  /** "[const] enum Name { A, B = 1 }". */
  private void parseEnumNoMarker(@NotNull PsiBuilder.Marker enumMarker) {
    // The optional "const" is skipped first, so both enum forms reach "enum" at the same point.
    if (builder.getTokenType() == JSTokenTypes.CONST_KEYWORD) builder.advanceLexer();
    builder.advanceLexer();
    checkIdentifierName();
    if (checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      // The loop ends at "}", at end of input, or when a member is not followed by a comma.
      while (builder.getTokenType() != JSTokenTypes.RBRACE && !builder.eof()) {
        IElementType type = builder.getTokenType();
        // A member must start with a property-name token or string literal; otherwise the loop
        // stops and the brace check below reports what follows.
        if (!JSKeywordSets.PROPERTY_NAMES.contains(type) && !JSTokenTypes.STRING_LITERALS.contains(type)) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
          break;
        }
        PsiBuilder.Marker field = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == JSTokenTypes.EQ) parseVariableInitializer(true);
        field.done(TypeScriptStubElementTypes.TYPESCRIPT_ENUM_FIELD);
        // A trailing comma is allowed: in "{ A, B = 1, }" the comma after B is consumed, then the
        // loop condition sees "}".
        if (builder.getTokenType() != JSTokenTypes.COMMA) break;
        builder.advanceLexer();
      }
      checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace");
    }
    // The enum node is closed even when "{" was missing, so the name stays in the tree.
    enumMarker.done(JSStubElementTypes.TYPESCRIPT_ENUM);
  }

  /** "namespace A.B { ... }", "module 'm' { ... }" (or without a body, ambient), "global { ... }". */
  private void parseModuleNoMarker(@NotNull PsiBuilder.Marker module) {
    // Recorded before advancing because "global" has no name to read afterwards.
    boolean global = builder.getTokenType() == JSTokenTypes.GLOBAL_KEYWORD;
    builder.advanceLexer();
    if (!global) {
      // A string literal names an external module; otherwise a dotted name like A.B.C is read,
      // checking each part.
      if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
        builder.advanceLexer();
      }
      else {
        checkIdentifierName();
        while (builder.getTokenType() == JSTokenTypes.DOT) {
          builder.advanceLexer();
          checkIdentifierName();
        }
      }
    }
    // With a body the statements inside are parsed recursively; without one the declaration ends
    // at a semicolon, as in an ambient "declare module 'm';".
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      builder.advanceLexer();
      while (builder.getTokenType() != JSTokenTypes.RBRACE) {
        // The end-of-input check stops the loop from spinning when "}" never comes.
        if (builder.eof()) {
          builder.error(JavaScriptBundle.message("javascript.parser.message.missing.rbrace"));
          break;
        }
        parseSourceElement();
      }
      // Consumes the closing brace.
      builder.advanceLexer();
    }
    else {
      forceCheckForSemicolon();
    }
    module.done(JSStubElementTypes.TYPESCRIPT_MODULE);
  }

  /** "interface Name&lt;T&gt; extends A, B { members }". */
  @Override
  protected void parseInterfaceNoMarker(@NotNull PsiBuilder.Marker clazz) {
    // Skips "interface"; the name, optional type parameters and optional extends list follow.
    builder.advanceLexer();
    checkIdentifierName();
    myJavaScriptParser.getTypeParser().tryParseTypeParameterList();
    if (builder.getTokenType() == JSTokenTypes.EXTENDS_KEYWORD) {
      parseReferenceList(JSStubElementTypes.EXTENDS_LIST);
    }
    // The body is parsed as an object type; without "{" an error is reported and the node is still
    // closed.
    if (builder.getTokenType() == JSTokenTypes.LBRACE) {
      myJavaScriptParser.getTypeParser().parseObjectType();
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
    // The marker is dropped when no type name is found, so no empty member node is left and false
    // tells the caller.
    if (!myJavaScriptParser.getTypeParser().parseQualifiedTypeName()) {
      member.drop();
      return false;
    }
    myJavaScriptParser.getTypeParser().tryParseTypeArgumentList(true, true, true);
    member.done(JSStubElementTypes.EXTENDS_LIST_MEMBER);
    return true;
  }

  /**
   * These overrides give classes, class expressions and variables built by the inherited parsing
   * their TypeScript element types.
   */
  @Override
  protected IElementType getClassElementType() {
    return JSStubElementTypes.TYPESCRIPT_CLASS;
  }

  @Override
  protected IElementType getClassExpressionElementType() {
    return JSStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION;
  }

  @Override
  public IElementType getVariableElementType() {
    return TypeScriptElementTypes.TYPESCRIPT_VARIABLE;
  }

  /**
   * A class member as in ECMAScript 6, and also "name?: T" and "name!: T" fields, index signatures, and
   * method signatures without bodies.
   */
  @Override
  public void parseClassMember() {
    IElementType type = builder.getTokenType();
    // An empty member ";" and a "static {" block keep the ES6 handling unchanged.
    if (type == JSTokenTypes.SEMICOLON || type == JSTokenTypes.STATIC_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LBRACE) {
      super.parseClassMember();
      return;
    }
    FunctionParser<?> functionParser = myJavaScriptParser.getFunctionParser();
    PsiBuilder.Marker member = builder.mark();
    PsiBuilder.Marker attributes = builder.mark();
    functionParser.tryParseES7Decorators();
    // A modifier is consumed only if a member name can follow it, so in "static() {}" or a
    // modifier word followed by ":" the keyword stays as the member name.
    while (JSTokenTypes.MODIFIERS.contains(builder.getTokenType()) && isMemberNameStart(builder.lookAhead(1))) {
      builder.advanceLexer();
    }
    attributes.done(functionParser.getAttributeListElementType());

    // "[" then an identifier then ":" marks an index signature such as "[key: string]: T", which a
    // computed name "[expr]" does not match.
    if (builder.getTokenType() == JSTokenTypes.LBRACKET && isIdentifierName(builder.lookAhead(1)) &&
        builder.lookAhead(2) == JSTokenTypes.COLON) {
      member.drop();
      PsiBuilder.Marker signature = builder.mark();
      myJavaScriptParser.getTypeParser().tryParseObjectMemberType();
      signature.drop();
      forceCheckForSemicolon();
      return;
    }
    if (isMethodStart()) {
      // Marks the method as possibly bodiless so overload signatures parse; the flag is cleared in
      // finally so it never leaks into later parsing, even if parsing throws.
      builder.putUserData(FunctionParser.methodsEmptinessKey, FunctionParser.MethodEmptiness.POSSIBLY);
      try {
        functionParser.parseFunctionNoMarker(FunctionParser.Context.METHOD, member);
      }
      finally {
        builder.putUserData(FunctionParser.methodsEmptinessKey, null);
      }
      return;
    }
    // Not a member name: reporting the error and skipping one token guarantees progress.
    if (!isMemberNameStart(builder.getTokenType())) {
      builder.error(JavaScriptBundle.message("javascript.parser.message.expected.identifier"));
      builder.advanceLexer();
      member.drop();
      return;
    }
    // A field is its name, an optional "?" or "!", an optional type and an optional initializer,
    // nested inside the field statement node.
    PsiBuilder.Marker field = builder.mark();
    myJavaScriptParser.getExpressionParser().parsePropertyName();
    if (builder.getTokenType() == JSTokenTypes.QUEST || builder.getTokenType() == JSTokenTypes.EXCL) builder.advanceLexer();
    myJavaScriptParser.getTypeParser().tryParseType();
    if (builder.getTokenType() == JSTokenTypes.EQ) {
      parseVariableInitializer(true);
    }
    field.done(TypeScriptElementTypes.TYPESCRIPT_FIELD);
    forceCheckForSemicolon();
    member.done(ES6StubElementTypes.FIELD_STATEMENT);
  }

  private static boolean isMemberNameStart(IElementType type) {
    // Besides names and strings, "[" starts a computed name and "*" a generator method.
    return JSKeywordSets.PROPERTY_NAMES.contains(type) || JSTokenTypes.STRING_LITERALS.contains(type) || type == JSTokenTypes.LBRACKET ||
           type == JSTokenTypes.MULT;
  }

  /** "*name(", "name(", "name&lt;T&gt;(", and "get"/"set"/"async" followed by a name. */
  private boolean isMethodStart() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.MULT) return true;
    if (!isMemberNameStart(type)) return false;
    IElementType next = builder.lookAhead(1);
    // "get x" and "async foo" are methods; "get(" fails here and is decided by the general check
    // below.
    if ((type == JSTokenTypes.GET_KEYWORD || type == JSTokenTypes.SET_KEYWORD || type == JSTokenTypes.ASYNC_KEYWORD) &&
        isMemberNameStart(next)) {
      return true;
    }
    // Speculatively reads the name and rolls back so the caller re-parses from the start. "foo?("
    // and "foo<T>(" give true, while "foo: T" gives false.
    PsiBuilder.Marker start = builder.mark();
    myJavaScriptParser.getExpressionParser().parsePropertyName();
    if (builder.getTokenType() == JSTokenTypes.QUEST) builder.advanceLexer();
    boolean result = builder.getTokenType() == JSTokenTypes.LPAR || builder.getTokenType() == JSTokenTypes.LT;
    start.rollbackTo();
    return result;
  }
}
