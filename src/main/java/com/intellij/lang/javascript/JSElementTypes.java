/*
 * Declares the shared element-type constants that JavaScript-family parsing and PSI code use to
 * tag composite syntax nodes, plus TokenSet groupings that let callers test a node against many
 * dialect variants with one contains check. Most constants are anonymous JSCompositeElementType
 * subclasses. Their createCompositeNode builds the matching PSI implementation and hands it the
 * type itself. The sets mix these constants with ones inherited from JSStubElementTypes and with
 * constants from the TypeScript, ActionScript, Flow, ES6 and Nashorn element-type holders.
 * Interface fields are static and initialize in textual order, so each set must be declared after
 * every field of this interface it reads. The one static method maps embedded-block types to their
 * module form and returns every other type unchanged.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.actionscript.ActionScriptElementTypes;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.flow.FlowJSStubElementTypes;
import com.intellij.lang.javascript.nashorn.NashornJSElementTypes;
import com.intellij.lang.javascript.psi.e4x.impl.JSE4XFilterQueryArgumentListImpl;
import com.intellij.lang.javascript.psi.e4x.impl.JSE4XNamespaceReferenceImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.JSPipeExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptAsExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExpressionWithTypeArgumentsImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNotNullExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSatisfiesExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAssertionImpl;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSConditionalCompileVariableReferenceImpl;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSGenericSignatureImpl;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSSuperExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl;
import com.intellij.lang.javascript.psi.impl.JSArrayComprehensionImpl;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSBreakStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSCatchBlockImpl;
import com.intellij.lang.javascript.psi.impl.JSCommaExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSConditionalExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSContinueStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSDebuggerStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSDoWhileStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSEmptyStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSExpressionStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSForInStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSForStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSGeneratorExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSIfStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSIndexedPropertyAccessExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSLabeledStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSLetExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSLetStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSOuterLanguageElementExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSParenthesizedExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPostfixExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPrefixExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSSwitchStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSThisExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSThrowExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSThrowStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSTryStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSWhileStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSWithStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSYieldExpressionImpl;
import com.intellij.lang.javascript.types.JSBlockStatementElementType;
import com.intellij.lang.javascript.types.JSCaseClauseElementType;
import com.intellij.lang.javascript.types.JSEmbeddedBlockElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Extends JSStubElementTypes, so the names used unqualified below but not declared here, such as
 * NEW_EXPRESSION, FUNCTION_DECLARATION or VARIABLE, come in through that superinterface; every
 * constant here is implicitly public, static and final.
 */
public interface JSElementTypes extends JSStubElementTypes {
  /**
   * Aliases of the XML platform types, so JS code can compare node types inside embedded XML
   * against these fields by identity without importing XmlElementType; each alias is the same
   * object as its XML counterpart.
   */
  IElementType XML_TEXT = XmlElementType.XML_TEXT;
  IElementType XML_ATTRIBUTE_VALUE = XmlElementType.XML_ATTRIBUTE_VALUE;
  /**
   * The composite types below share one pattern: the string is the debug name, and
   * createCompositeNode returns a fresh PSI node that receives this type as its element type, so
   * the node and the constant stay linked.
   */
  IElementType ARGUMENT_LIST = new JSCompositeElementType("ARGUMENT_LIST") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSArgumentListImpl(this);
    }
  };
  IElementType E4X_FILTER_QUERY_ARGUMENT_LIST = new JSCompositeElementType("E4X_FILTER_QUERY_ARGUMENT_LIST") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
        return new JSE4XFilterQueryArgumentListImpl();
    }
  };

  IElementType E4X_NAMESPACE_REFERENCE = new JSCompositeElementType("E4X_NAMESPACE_REFERENCE") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSE4XNamespaceReferenceImpl(this);
    }
  };
  /**
   * Shares the ecmal4 implementation package with the generic signature and conditional-compile
   * reference types next to it, but, like them, is an ordinary composite type.
   */
  IElementType SUPER_EXPRESSION = new JSCompositeElementType("SUPER_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSSuperExpressionImpl(this);
    }
  };
  IElementType GENERIC_SIGNATURE = new JSCompositeElementType("GENERIC_SIGNATURE") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSGenericSignatureImpl(this);
    }
  };

  IElementType CONDITIONAL_COMPILE_VARIABLE_REFERENCE = new JSCompositeElementType("CONDITIONAL_COMPILE_VARIABLE_REFERENCE") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSConditionalCompileVariableReferenceImpl(this);
    }
  };

  /**
   * Typed with its concrete class rather than IElementType, so callers can use
   * JSBlockStatementElementType members on it without a cast; its node creation lives in that
   * class rather than in an inline factory.
   */
  JSBlockStatementElementType BLOCK_STATEMENT = new JSBlockStatementElementType();
  IElementType LABELED_STATEMENT = new JSCompositeElementType("LABELED_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSLabeledStatementImpl(this);
    }
  };

  IElementType EXPRESSION_STATEMENT = new JSCompositeElementType("EXPRESSION_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSExpressionStatementImpl(this);
    }
  };
  IElementType DEBUGGER_STATEMENT = new JSCompositeElementType("DEBUGGER_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSDebuggerStatementImpl(this);
    }
  };

  IElementType LET_STATEMENT = new JSCompositeElementType("LET_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSLetStatementImpl(this);
    }
  };
  IElementType EMPTY_STATEMENT = new JSCompositeElementType("EMPTY_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSEmptyStatementImpl(this);
    }
  };
  IElementType IF_STATEMENT = new JSCompositeElementType("IF_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSIfStatementImpl(this);
    }
  };
  IElementType CONTINUE_STATEMENT = new JSCompositeElementType("CONTINUE_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSContinueStatementImpl(this);
    }
  };
  IElementType BREAK_STATEMENT = new JSCompositeElementType("BREAK_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSBreakStatementImpl(this);
    }
  };
  IElementType WITH_STATEMENT = new JSCompositeElementType("WITH_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSWithStatementImpl(this);
    }
  };

  IElementType THROW_STATEMENT = new JSCompositeElementType("THROW_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSThrowStatementImpl(this);
    }
  };

  IElementType TRY_STATEMENT = new JSCompositeElementType("TRY_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSTryStatementImpl(this);
    }
  };

  /**
   * Catch blocks get their own node type, separate from the try statement, so a try statement node
   * contains catch block nodes as children instead of flattening them.
   */
  IElementType CATCH_BLOCK = new JSCompositeElementType("CATCH_BLOCK") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSCatchBlockImpl(this);
    }
  };

  /**
   * Node creation is done by JSCaseClauseElementType instead of an inline factory, while the field
   * is typed as plain IElementType, unlike BLOCK_STATEMENT above.
   */
  IElementType CASE_CLAUSE = new JSCaseClauseElementType();
  IElementType SWITCH_STATEMENT = new JSCompositeElementType("SWITCH_STATEMENT"){
    @Override
    public ASTNode createCompositeNode() {
      return new JSSwitchStatementImpl(this);
    }
  };

  IElementType FOR_STATEMENT = new JSCompositeElementType("FOR_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSForStatementImpl(this);
    }
  };

  IElementType FOR_IN_STATEMENT = new JSCompositeElementType("FOR_IN_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSForInStatementImpl(this);
    }
  };

  IElementType WHILE_STATEMENT = new JSCompositeElementType("WHILE_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSWhileStatementImpl(this);
    }
  };
  /**
   * The debug name is "DO_WHILE_STATEMENT" while the field is DOWHILE_STATEMENT, so tree dumps
   * show the underscored spelling and searches need to try both.
   */
  IElementType DOWHILE_STATEMENT = new JSCompositeElementType("DO_WHILE_STATEMENT") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSDoWhileStatementImpl(this);
    }
  };

  // Operator and primary expressions.

  IElementType THIS_EXPRESSION = new JSCompositeElementType("THIS_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSThisExpressionImpl(this);
    }
  };
  IElementType REFERENCE_EXPRESSION = new JSCompositeElementType("REFERENCE_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSReferenceExpressionImpl(this);
    }
  };

  /**
   * Built as a JSPsiGeneratorElementType rather than an inline composite, so node creation for
   * this type lives in that class; the JSX variant just below uses the usual composite pattern.
   */
  IElementType XML_LITERAL_EXPRESSION = new JSPsiGeneratorElementType("XML_LITERAL_EXPRESSION");
  IElementType JSX_XML_LITERAL_EXPRESSION = new JSCompositeElementType("JSX_XML_LITERAL_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSXXmlLiteralExpressionImpl(this);
    }
  };

  /**
   * Groups both XML literal kinds so a single check covers either one; it must follow both fields
   * because interface fields initialize in textual order.
   */
  TokenSet XML_LITERALS = TokenSet.create(XML_LITERAL_EXPRESSION, JSX_XML_LITERAL_EXPRESSION);

  IElementType PARENTHESIZED_EXPRESSION = new JSCompositeElementType("PARENTHESIZED_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSParenthesizedExpressionImpl(this);
    }
  };
  /**
   * Re-declares the inherited constant under the same name, so
   * JSElementTypes.ARRAY_LITERAL_EXPRESSION and JSStubElementTypes.ARRAY_LITERAL_EXPRESSION are
   * the same object and identity comparisons agree whichever name is used.
   */
  IElementType ARRAY_LITERAL_EXPRESSION = JSStubElementTypes.ARRAY_LITERAL_EXPRESSION;

  IElementType YIELD_EXPRESSION = new JSCompositeElementType("YIELD_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSYieldExpressionImpl(this);
    }
  };
  IElementType CONDITIONAL_EXPRESSION = new JSCompositeElementType("CONDITIONAL_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSConditionalExpressionImpl(this);
    }
  };
  IElementType ARRAY_COMPREHENSION = new JSCompositeElementType("ARRAY_COMPREHENSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSArrayComprehensionImpl(this);
    }
  };
  IElementType BINARY_EXPRESSION = new JSCompositeElementType("BINARY_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSBinaryExpressionImpl(this);
    }
  };

  IElementType PREFIX_EXPRESSION = new JSCompositeElementType("PREFIX_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSPrefixExpressionImpl(this);
    }
  };

  IElementType THROW_EXPRESSION = new JSCompositeElementType("THROW_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSThrowExpressionImpl(this);
    }
  };

  IElementType POSTFIX_EXPRESSION = new JSCompositeElementType("POSTFIX_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSPostfixExpressionImpl(this);
    }
  };

  IElementType COMMA_EXPRESSION = new JSCompositeElementType("COMMA_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSCommaExpressionImpl(this);
    }
  };
  /**
   * Both members are inherited stub types; the set is later folded into EXPRESSIONS, so either
   * kind of new-expression counts as an expression.
   */
  TokenSet NEW_EXPRESSIONS = TokenSet.create(NEW_EXPRESSION, TYPESCRIPT_NEW_EXPRESSION);

  IElementType INDEXED_PROPERTY_ACCESS_EXPRESSION = new JSCompositeElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION") {
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSIndexedPropertyAccessExpressionImpl(this);
    }
  };
  IElementType LET_EXPRESSION = new JSCompositeElementType("LET_EXPRESSION"){
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new JSLetExpressionImpl(this);
    }
  };

  IElementType GENERATOR_EXPRESSION = new JSCompositeElementType("GENERATOR_EXPRESSION"){
    @Override
    public ASTNode createCompositeNode() {
      return new JSGeneratorExpressionImpl(this);
    }
  };

  IElementType TYPE_ASSERTION = new JSCompositeElementType("TYPE_ASSERTION"){
    @Override
    public ASTNode createCompositeNode() {
      return new TypeScriptTypeAssertionImpl(this);
    }
  };

  /**
   * The debug name carries a TYPESCRIPT_ prefix that the field name lacks; the satisfies and
   * not-null types below follow the same split between field and debug name.
   */
  IElementType TYPE_AS_EXPRESSION = new JSCompositeElementType("TYPESCRIPT_AS_EXPRESSION"){
    @Override
    public ASTNode createCompositeNode() {
      return new TypeScriptAsExpressionImpl(this);
    }
  };

  IElementType TYPE_SATISFIES_EXPRESSION = new JSCompositeElementType("TYPESCRIPT_SATISFIES_EXPRESSION"){
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new TypeScriptSatisfiesExpressionImpl(this);
    }
  };

  IElementType PIPE_EXPRESSION = new JSCompositeElementType("PIPE_EXPRESSION") {
    @Override
    public ASTNode createCompositeNode() {
      return new JSPipeExpressionImpl(this);
    }
  };

  IElementType NOT_NULL_EXPRESSION = new JSCompositeElementType("TYPESCRIPT_NOT_NULL_EXPRESSION"){
    @Override
    public ASTNode createCompositeNode() {
      return new TypeScriptNotNullExpressionImpl(this);
    }
  };

  /**
   * Listed in EXPRESSIONS, so a node of this type is treated as an expression by every check on
   * that set.
   */
  IElementType OUTER_LANGUAGE_ELEMENT_EXPRESSION = new JSCompositeElementType("OUTER_LANGUAGE_ELEMENT_EXPRESSION"){
    @Override
    public ASTNode createCompositeNode() {
      return new JSOuterLanguageElementExpressionImpl(this);
    }
  };

  IElementType EXPRESSION_WITH_TYPE_ARGUMENTS = new JSCompositeElementType("EXPRESSION_WITH_TYPE_ARGUMENTS"){
    @Override
    public @NotNull ASTNode createCompositeNode() {
      return new TypeScriptExpressionWithTypeArgumentsImpl(this);
    }
  };

  /**
   * TokenSet.orSet unions the TypeScript type-node set with two Flow types, so one contains call
   * answers whether a node is any of these type nodes in either dialect.
   */
  TokenSet TYPESCRIPT_OR_ES6_TYPES = TokenSet.orSet(TypeScriptElementTypes.TYPESCRIPT_TYPES,
                                                    TokenSet.create(FlowJSElementTypes.MAYBE_TYPE,
                                                                    FlowJSElementTypes.FLOW_FUNCTION_TYPE));

  /**
   * The two inherited destructuring container kinds, object and array, grouped so pattern code can
   * test for either.
   */
  TokenSet DESTRUCTURING_CONTAINERS = TokenSet.create(DESTRUCTURING_OBJECT, DESTRUCTURING_ARRAY);

  /**
   * Every variable-like declaration kind across dialects, including class and enum fields; its
   * last three members are exactly ES6_CLASS_FIELDS below, so a node in ES6_CLASS_FIELDS is always
   * in BODY_VARIABLES as well.
   */
  TokenSet BODY_VARIABLES = TokenSet.create(JSStubElementTypes.VARIABLE,
                                            ActionScriptElementTypes.LOCAL_VARIABLE,
                                            TypeScriptElementTypes.TYPESCRIPT_VARIABLE,
                                            ActionScriptElementTypes.ACTIONSCRIPT_VARIABLE,
                                            ES6ElementTypes.FIELD,
                                            TypeScriptElementTypes.TYPESCRIPT_FIELD,
                                            TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD);

  TokenSet ES6_CLASS_FIELDS = TokenSet.create(ES6ElementTypes.FIELD, 
                                              TypeScriptElementTypes.TYPESCRIPT_FIELD,
                                              TypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD);
  
  /**
   * Class expressions of ES6, TypeScript and Flow; code that tests only the ES6 type would miss
   * the other two dialects.
   */
  TokenSet CLASS_EXPRESSIONS = TokenSet.create(ES6StubElementTypes.CLASS_EXPRESSION,
                                               TYPESCRIPT_CLASS_EXPRESSION, FlowJSElementTypes.FLOW_JS_CLASS_EXPRESSION);

  /**
   * Five declaration kinds, including ES6_DECORATOR_DECLARATION, so code testing
   * FUNCTION_DECLARATIONS or FUNCTIONS also matches decorator declarations.
   */
  TokenSet FUNCTION_DECLARATIONS = TokenSet.create(FUNCTION_DECLARATION, TYPESCRIPT_FUNCTION,
                                                   ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION, FlowJSElementTypes.FLOW_JS_FUNCTION,
                                                   ES6StubElementTypes.ES6_DECORATOR_DECLARATION);
  /**
   * Four function-expression kinds; this set is part of both FUNCTIONS and EXPRESSIONS, so its
   * members are treated as functions and as expressions.
   */
  TokenSet FUNCTION_EXPRESSIONS = TokenSet.create(FUNCTION_EXPRESSION, TYPESCRIPT_FUNCTION_EXPRESSION,
                                                  ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION_EXPRESSION,
                                                  FlowJSElementTypes.FLOW_JS_FUNCTION_EXPRESSION);

  TokenSet FUNCTION_PROPERTIES = TokenSet.create(FUNCTION_PROPERTY, TYPESCRIPT_FUNCTION_PROPERTY);

  /**
   * orSet copies the members of its arguments into a new set, so FUNCTIONS holds the 5
   * declaration, 4 expression and 2 property kinds, 11 types fixed at initialization; it must stay
   * after its three sources.
   */
  TokenSet FUNCTIONS = TokenSet.orSet(FUNCTION_DECLARATIONS, FUNCTION_EXPRESSIONS, FUNCTION_PROPERTIES);

  /**
   * Explicit expression kinds unioned with FUNCTION_EXPRESSIONS, NEW_EXPRESSIONS and XML_LITERALS.
   * A type added to one of those three sets therefore becomes an expression too, while a new
   * expression type added to none of them and not listed here fails every EXPRESSIONS check.
   */
  TokenSet EXPRESSIONS = TokenSet.orSet(TokenSet.create(
    THIS_EXPRESSION, REFERENCE_EXPRESSION, LITERAL_EXPRESSION, PARENTHESIZED_EXPRESSION,
    ARRAY_LITERAL_EXPRESSION, OBJECT_LITERAL_EXPRESSION, ASSIGNMENT_EXPRESSION,
    CONDITIONAL_EXPRESSION, BINARY_EXPRESSION, PREFIX_EXPRESSION, THROW_EXPRESSION,POSTFIX_EXPRESSION,
    COMMA_EXPRESSION, INDEXED_PROPERTY_ACCESS_EXPRESSION, PIPE_EXPRESSION, CALL_EXPRESSION, DEFINITION_EXPRESSION,
    SUPER_EXPRESSION, LET_EXPRESSION, ARRAY_COMPREHENSION, STRING_TEMPLATE_EXPRESSION,
    GENERATOR_EXPRESSION, TYPE_ASSERTION, YIELD_EXPRESSION, ES6ElementTypes.CLASS_EXPRESSION,
    ES6ElementTypes.META_PROPERTY, ES6ElementTypes.DO_EXPRESSION,

    TYPE_AS_EXPRESSION, TYPE_SATISFIES_EXPRESSION, NOT_NULL_EXPRESSION, NashornJSElementTypes.HEREDOC,
    TYPESCRIPT_CLASS_EXPRESSION,
    FlowJSElementTypes.TYPE_CAST, FlowJSElementTypes.FLOW_JS_CLASS_EXPRESSION, ES6ElementTypes.BIND_EXPRESSION,
    SPREAD_EXPRESSION, ES6ElementTypes.IMPORT_CALL, ES6ElementTypes.TAGGED_TEMPLATE_EXPRESSION, EMPTY_EXPRESSION,
    OUTER_LANGUAGE_ELEMENT_EXPRESSION, EXPRESSION_WITH_TYPE_ARGUMENTS), FUNCTION_EXPRESSIONS, NEW_EXPRESSIONS, XML_LITERALS);

  /**
   * Plain and TypeScript parameter lists, so code that walks parameters handles both dialects with
   * one check.
   */
  TokenSet PARAMETER_LISTS = TokenSet.create(PARAMETER_LIST, TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST);

  TokenSet EXTENDS_LISTS = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST);
  /**
   * EXTENDS_LISTS plus IMPLEMENTS_LIST, so any node matching EXTENDS_LISTS also matches this set,
   * but not the other way round.
   */
  TokenSet EXTENDS_IMPLEMENTS_LISTS = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST, IMPLEMENTS_LIST);
  /**
   * Statements that hold variables or fields: plain var statements plus the ES6 field and
   * TypeScript enum field statements, matching the field kinds in BODY_VARIABLES.
   */
  TokenSet VAR_STATEMENTS = TokenSet.create(VAR_STATEMENT, ES6ElementTypes.FIELD_STATEMENT,
                                            TypeScriptElementTypes.ENUM_FIELD_STATEMENT);

  /**
   * Unlike the other sets, this one holds lexer token types from JSTokenTypes rather than
   * composite node types, so it matches leaf tokens, not parsed nodes.
   */
  TokenSet REFERENCE_QUALIFIER_DELIMITERS = TokenSet.create(JSTokenTypes.DOT, JSTokenTypes.ELVIS);
  /**
   * Export forms from the ES6, TypeScript and Flow stub holders grouped together, so export
   * handling can test for any of the three with one check.
   */
  TokenSet EXPORT_ASSIGNMENTS = TokenSet.create(ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
                                                TypeScriptStubElementTypes.EXPORT_ASSIGNMENT,
                                                FlowJSStubElementTypes.DECLARE_EXPORT_DECLARATION);

  /**
   * Returns type.toModule() when the argument is a JSEmbeddedBlockElementType and returns the
   * argument itself otherwise. Callers can therefore pass any element type and get a usable type
   * back. The parameter is annotated NotNull; a null would fail the instanceof test and be
   * returned as is.
   */
  static IElementType toModuleContentType(@NotNull IElementType type) {
    if (type instanceof JSEmbeddedBlockElementType) {
      return ((JSEmbeddedBlockElementType) type).toModule();
    }
    return type;
  }
}
