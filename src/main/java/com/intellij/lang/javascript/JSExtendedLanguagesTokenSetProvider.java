/*
 * Groups the element and token types of JavaScript and related dialects (ActionScript, TypeScript,
 * Flow, Nashorn, ES6) into shared TokenSet constants by syntactic role, such as statements,
 * classes, modules, scopes, parameters, variables, expressions and whitespace. Many sets are built
 * with TokenSet.forAllMatching, which tests every element type registered when this class
 * initializes, so subclasses of a given element type class are picked up without listing them.
 * These sets are then joined with explicit sets through TokenSet.orSet. Several constants are
 * built from earlier ones, and static initializers run top to bottom, so the order of declarations
 * matters.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.actionscript.ActionScriptElementTypes;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.nashorn.NashornJSElementTypes;
import com.intellij.lang.javascript.types.JSCaseClauseElementType;
import com.intellij.lang.javascript.types.JSClassElementTypeBase;
import com.intellij.lang.javascript.types.JSCompositeBlockStatementElementType;
import com.intellij.lang.javascript.types.JSDestructuringElementElementType;
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType;
import com.intellij.lang.javascript.types.JSEmbeddedBlockElementType;
import com.intellij.lang.javascript.types.JSExpressionElementType;
import com.intellij.lang.javascript.types.JSFunctionPropertyElementType;
import com.intellij.lang.javascript.types.JSParameterElementType;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.lang.javascript.types.JSWhiteSpaceTokenType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;

public final class JSExtendedLanguagesTokenSetProvider
{
	/**
	 * Calls getClassTokenSet() directly instead of using CLASSES, because CLASSES is declared
	 * further down and is still null while this initializer runs.
	 */
	public static final TokenSet OUR_STUBBED_FILTER = TokenSet.orSet(TokenSet.create(
			// AS
			ActionScriptElementTypes.ACTIONSCRIPT_CLASS,
			ActionScriptElementTypes.ACTIONSCRIPT_FUNCTION,
			JSStubElementTypes.ATTRIBUTE_LIST,
			ActionScriptElementTypes.ACTIONSCRIPT_ATTRIBUTE_LIST,
			ActionScriptElementTypes.INCLUDE_DIRECTIVE,
			JSStubElementTypes.ATTRIBUTE,

			JSStubElementTypes.PACKAGE_STATEMENT

	), getClassTokenSet(), JSElementTypes.VAR_STATEMENTS);


	/**
	 * Must be declared before STATEMENTS, because getStatementsTokenSet reads this field; declared
	 * after it, the field would still be null during that call.
	 */
	public static final TokenSet BLOCK_STATEMENTS = getBlockStatementsTokenSet();

	public static final TokenSet STATEMENTS = getStatementsTokenSet();
	public static final TokenSet CLASSES = getClassTokenSet();

	public static final TokenSet TYPESCRIPT_MODULES = TokenSet.create(JSStubElementTypes.TYPESCRIPT_MODULE, TypeScriptStubElementTypes.IMPLICIT_MODULE);
	/**
	 * Adds Flow modules to the TypeScript module types, so every TYPESCRIPT_MODULES member is also
	 * in MODULES.
	 */
	public static final TokenSet MODULES = TokenSet.orSet(TYPESCRIPT_MODULES, TokenSet.create(FlowJSElementTypes.FLOW_MODULE));

	public static final TokenSet ES6_MODULE_IMPORTS_AND_EXPORTS = TokenSet.create(ES6StubElementTypes.EXPORT_DECLARATION,
	                                                                              ES6StubElementTypes.IMPORT_DECLARATION,
	                                                                              ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
	                                                                              FlowJSElementTypes.DECLARE_EXPORT_DECLARATION
	);
	/**
	 * Several members also appear in other sets, such as INCLUDE_DIRECTIVE in OUR_STUBBED_FILTER
	 * and USE_NAMESPACE_DIRECTIVE in STATEMENTS; a union keeps a single copy, so the overlap has
	 * no effect.
	 */
	public static final TokenSet SOURCE_ELEMENTS = TokenSet.orSet(STATEMENTS, JSElementTypes.FUNCTION_DECLARATIONS, CLASSES, MODULES,
	                                                              ES6_MODULE_IMPORTS_AND_EXPORTS, TokenSet.create(ActionScriptElementTypes.NAMESPACE_DECLARATION,
			                                                                                                      ActionScriptElementTypes.INCLUDE_DIRECTIVE,
			                                                                                                      ActionScriptElementTypes.USE_NAMESPACE_DIRECTIVE,
			                                                                                                      TypeScriptStubElementTypes.EXPORT_ASSIGNMENT,
			                                                                                                      JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS,
			                                                                                                      ES6StubElementTypes.STATIC_BLOCK)
	);

	/**
	 * Besides functions, classes and modules, TypeScript object and function types and Flow
	 * function types also count as scopes here.
	 */
	public static final TokenSet SCOPE_ELEMENTS = TokenSet.orSet(JSElementTypes.FUNCTIONS, CLASSES, MODULES,
	                                                             TokenSet.create(TypeScriptStubElementTypes.OBJECT_TYPE, TypeScriptStubElementTypes.FUNCTION_TYPE,
	                                                                             FlowJSElementTypes.FLOW_FUNCTION_TYPE));

	/**
	 * Both this set and OPERATIONS add every JSEqualElementType instance to the lexer-level
	 * operator sets, each by its own call to getEqualSignTokenSet.
	 */
	public static final TokenSet ASSIGNMENT_OPERATIONS = TokenSet.orSet(JSTokenTypes.ASSIGNMENT_OPERATIONS, getEqualSignTokenSet());
	public static final TokenSet OPERATIONS = TokenSet.orSet(JSTokenTypes.OPERATIONS, getEqualSignTokenSet());
	public static final TokenSet CASE_CLAUSES = getCaseClauseTokenSet();
	public static final TokenSet PROPERTIES = getPropertyTokenSet();
	/**
	 * Must be initialized before VARIABLES, because getVariablesTokenSet folds this set in; as a
	 * result, every parameter type is also a variable type.
	 */
	public static final TokenSet PARAMETERS = getParametersTokenSet();
	public static final TokenSet VARIABLES = getVariablesTokenSet();
	public static final TokenSet ARGUMENT_LISTS = getArgumentListTokenSet();
	public static final TokenSet EXPRESSIONS = getExpressionsTokenSet();
	public static final TokenSet WHITE_SPACES = getWhiteSpacesTokenSet();

	/**
	 * A subset of EMBEDDED_CONTENTS: the same embedded block types, kept only when isModule()
	 * returns true.
	 */
	public static final TokenSet MODULE_EMBEDDED_CONTENTS = TokenSet.forAllMatching(el -> el instanceof JSEmbeddedBlockElementType &&
																					((JSEmbeddedBlockElementType) el).isModule());
	public static final TokenSet EMBEDDED_CONTENTS = TokenSet.forAllMatching(el -> el instanceof JSEmbeddedBlockElementType);

	public static final TokenSet DESTRUCTURING_ELEMENTS = getDestructuringElementsTokenSet();
	/**
	 * Relies on VARIABLES and DESTRUCTURING_ELEMENTS already being initialized above;
	 * EMPTY_EXPRESSION is added explicitly next to them.
	 */
	public static final TokenSet INITIALIZER_OWNERS = TokenSet.orSet(VARIABLES, DESTRUCTURING_ELEMENTS,
	                                                                 TokenSet.create(JSElementTypes.EMPTY_EXPRESSION));


	private static TokenSet getDestructuringElementsTokenSet()
	{
		// Takes instances of either destructuring class, both element and parameter forms.
		return TokenSet.forAllMatching(t -> t instanceof JSDestructuringElementElementType
				|| t instanceof JSDestructuringParameterElementType);
	}

	private static TokenSet getExpressionsTokenSet()
	{
		// JSElementTypes.EXPRESSIONS is joined in so that listed expression types that are not
		// JSExpressionElementType instances are still covered.
		return TokenSet.orSet(TokenSet.forAllMatching(t -> t instanceof JSExpressionElementType), JSElementTypes.EXPRESSIONS);
	}

	private static TokenSet getWhiteSpacesTokenSet()
	{
		// Combines the parser's whitespace tokens, whitespace inside XML tags, real XML
		// whitespace, and any JSWhiteSpaceTokenType instance.
		return TokenSet.orSet(JSTokenTypes.PARSER_WHITE_SPACE_TOKENS,
		                      TokenSet.create(JSTokenTypes.XML_TAG_WHITE_SPACE, XmlTokenType.XML_REAL_WHITE_SPACE),
		                      TokenSet.forAllMatching((type -> type instanceof JSWhiteSpaceTokenType)));
	}

	private static TokenSet getPropertyTokenSet()
	{
		// Function properties are counted as properties together with plain ones.
		return TokenSet.forAllMatching(type -> type instanceof JSPropertyElementType || type instanceof JSFunctionPropertyElementType);
	}


	private static TokenSet getClassTokenSet()
	{
		// Interfaces and enums are matched by identity, because they are added next to the
		// JSClassElementTypeBase subclasses rather than through them.
		return TokenSet.forAllMatching(type -> type instanceof JSClassElementTypeBase ||
		                                       type == JSStubElementTypes.TYPESCRIPT_INTERFACE ||
		                                       type == JSStubElementTypes.TYPESCRIPT_ENUM);
	}

	private static TokenSet getCaseClauseTokenSet()
	{
		return TokenSet.forAllMatching(type -> type instanceof JSCaseClauseElementType);
	}

	private static TokenSet getParametersTokenSet()
	{
		// DESTRUCTURING_PARAMETER and ACTIONSCRIPT_PARAMETER are listed explicitly, so they are
		// included whether or not they are JSParameterElementType instances.
		return TokenSet.orSet(TokenSet.forAllMatching(type -> type instanceof JSParameterElementType),
		                      TokenSet.create(JSStubElementTypes.DESTRUCTURING_PARAMETER, ActionScriptElementTypes.ACTIONSCRIPT_PARAMETER));
	}

	private static TokenSet getVariablesTokenSet()
	{
		TokenSet extendedVariables = TokenSet.forAllMatching(type -> type instanceof JSVariableElementType);
		// Reads PARAMETERS, which must already be set when VARIABLES initializes.
		return TokenSet.orSet(extendedVariables, JSElementTypes.BODY_VARIABLES, PARAMETERS);
	}

	private static TokenSet getEqualSignTokenSet()
	{
		return TokenSet.forAllMatching(type -> type instanceof JSEqualElementType);
	}

	private static TokenSet getArgumentListTokenSet()
	{
		// Covers plain call argument lists, E4X filter query argument lists, and Nashorn argument
		// lists.
		return TokenSet.create(JSElementTypes.ARGUMENT_LIST, JSElementTypes.E4X_FILTER_QUERY_ARGUMENT_LIST, NashornJSElementTypes.ARGUMENT_LIST);
	}

	private static TokenSet getBlockStatementsTokenSet()
	{
		// The plain BLOCK_STATEMENT is added to every composite block statement type.
		return TokenSet.orSet(TokenSet.forAllMatching(type -> type instanceof JSCompositeBlockStatementElementType),
		                      TokenSet.create(JSElementTypes.BLOCK_STATEMENT));
	}

	private static TokenSet getStatementsTokenSet()
	{
		// Builds on BLOCK_STATEMENTS and adds the other statement kinds, including import
		// statements from both JSStubElementTypes and TypeScriptElementTypes, and the var
		// statement set.
		return TokenSet.orSet(BLOCK_STATEMENTS, TokenSet.create(JSElementTypes.LABELED_STATEMENT, JSElementTypes.EMPTY_STATEMENT,
		                                                        JSElementTypes.IF_STATEMENT, JSElementTypes.CONTINUE_STATEMENT,
		                                                        JSElementTypes.BREAK_STATEMENT, JSElementTypes.WITH_STATEMENT,
		                                                        JSStubElementTypes.RETURN_STATEMENT, JSElementTypes.THROW_STATEMENT,
		                                                        JSElementTypes.TRY_STATEMENT, JSElementTypes.SWITCH_STATEMENT,
		                                                        JSElementTypes.FOR_IN_STATEMENT, JSElementTypes.FOR_STATEMENT,
		                                                        JSElementTypes.WHILE_STATEMENT, JSElementTypes.DOWHILE_STATEMENT,
		                                                        JSElementTypes.EXPRESSION_STATEMENT, JSElementTypes.LET_STATEMENT,
		                                                        JSStubElementTypes.IMPORT_STATEMENT, JSStubElementTypes.PACKAGE_STATEMENT,
		                                                        ActionScriptElementTypes.USE_NAMESPACE_DIRECTIVE,
		                                                        JSElementTypes.DEBUGGER_STATEMENT, TypeScriptElementTypes.IMPORT_STATEMENT
		), JSElementTypes.VAR_STATEMENTS);
	}
}
