/*
 * Creates each stub-tree element type once as an interface constant, so parsers, stub code and PSI
 * code all compare nodes against the same objects. Dedicated element type classes handle most
 * declarations. Each JSTreeOnlyStubElementType entry carries only a debug name and, where one is
 * given, a constructor reference that builds the node's PSI. DOC_COMMENT is not created here: it
 * is the token instance from JSTokenTypes cast to this interface's type, which ties the
 * initialization of the two interfaces together. The embedded-content entries come in pairs per
 * dialect, and the final token set joins the JavaScript and ActionScript attribute lists.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.actionscript.ActionScriptElementTypes;
import com.intellij.lang.ecmascript6.types.ES6ReferenceListElementType;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import com.intellij.lang.javascript.types.JSStringTemplateExpressionElementType;
import com.intellij.lang.javascript.types.TypeScriptCallSignatureElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionExpressionElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionPropertyElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionSignatureElementType;
import com.intellij.lang.javascript.types.TypeScriptGlobalModuleExportDeclarationElementType;
import com.intellij.lang.javascript.types.TypeScriptNewExpressionElementType;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6DecoratorImpl;
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub;
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl;
import com.intellij.lang.javascript.psi.impl.JSEmptyExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSNewExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSObjectLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSReturnStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSSpreadExpressionImpl;
import com.intellij.lang.javascript.types.JSTagGenericArgumentsElementType;
import com.intellij.lang.javascript.types.JSArrayLiteralExpressionElementType;
import com.intellij.lang.javascript.types.JSAssignmentExpressionElementType;
import com.intellij.lang.javascript.types.JSAttributeElementType;
import com.intellij.lang.javascript.types.JSXmlAttributeElementType;
import com.intellij.lang.javascript.types.JSCallExpressionElementType;
import com.intellij.lang.javascript.types.JSAttributeListElementType;
import com.intellij.lang.javascript.types.JSDefinitionExpressionElementType;
import com.intellij.lang.javascript.types.JSFunctionElementType;
import com.intellij.lang.javascript.types.JSLiteralExpressionElementType;
import com.intellij.lang.javascript.types.JSDestructuringArrayElementType;
import com.intellij.lang.javascript.types.JSDestructuringElementElementType;
import com.intellij.lang.javascript.types.JSDestructuringObjectElementType;
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType;
import com.intellij.lang.javascript.types.JSDestructuringPropertyElementType;
import com.intellij.lang.javascript.types.JSDestructuringShorthandedPropertyElementType;
import com.intellij.lang.javascript.types.JSParameterElementType;
import com.intellij.lang.javascript.types.JSParameterListElementType;
import com.intellij.lang.javascript.types.TypeScriptEnumElementType;
import com.intellij.lang.javascript.types.TypeScriptClassElementType;
import com.intellij.lang.javascript.types.TypeScriptClassExpressionElementType;
import com.intellij.lang.javascript.types.TypeScriptInterfaceElementType;
import com.intellij.lang.javascript.types.TypeScriptModuleElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeAliasElementType;
import com.intellij.lang.javascript.types.JSTreeOnlyStubElementType;
import com.intellij.lang.javascript.types.JSVarStatementElementType;
import com.intellij.lang.javascript.types.JSVariableElementType;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Element types of the JavaScript nodes that the host keeps in its stub tree (declarations and the
 * expressions that name or type them); the parser marks them. Those with an element type class of their
 * own build their PSI and stubs through it; the others are kept in the syntax tree only (no stub is
 * built), some with PSI of their own.
 */
public interface JSStubElementTypes {
  // Declarations and their parts.
  JSStubElementType VAR_STATEMENT = new JSVarStatementElementType();
  JSStubElementType VARIABLE = new JSVariableElementType();
  /**
   * The function declaration has a stub-building class of its own, while the expression and
   * property forms just below are JSTreeOnlyStubElementType entries whose PSI comes from
   * JSFunctionExpressionImpl and JSFunctionPropertyImpl.
   */
  JSStubElementType FUNCTION_DECLARATION = new JSFunctionElementType("FUNCTION_DECLARATION");
  JSStubElementType FUNCTION_EXPRESSION = new JSTreeOnlyStubElementType<>("FUNCTION_EXPRESSION", JSFunctionExpressionImpl::new);
  JSStubElementType FUNCTION_PROPERTY = new JSTreeOnlyStubElementType<>("FUNCTION_PROPERTY", JSFunctionPropertyImpl::new);
  /**
   * Unlike most dedicated classes in this interface, the parameter list and formal parameter types
   * receive their debug names at this call site.
   */
  JSStubElementType PARAMETER_LIST = new JSParameterListElementType("PARAMETER_LIST");
  JSStubElementType FORMAL_PARAMETER = new JSParameterElementType("FORMAL_PARAMETER");
  JSStubElementType PROPERTY = new JSTreeOnlyStubElementType<>("PROPERTY", JSPropertyImpl::new);
  JSStubElementType RETURN_STATEMENT = new JSTreeOnlyStubElementType<>("RETURN_STATEMENT", JSReturnStatementImpl::new);
  /**
   * IMPORT_STATEMENT and PACKAGE_STATEMENT pass only a debug name, with no PSI constructor, unlike
   * the tree-only entries around them.
   */
  JSStubElementType IMPORT_STATEMENT = new JSTreeOnlyStubElementType<>("IMPORT_STATEMENT");
  JSStubElementType PACKAGE_STATEMENT = new JSTreeOnlyStubElementType<>("PACKAGE_STATEMENT");
  /**
   * The attribute list and attribute construct with no argument, so their debug names are set
   * inside their own classes.
   */
  JSStubElementType ATTRIBUTE_LIST = new JSAttributeListElementType();
  JSStubElementType ATTRIBUTE = new JSAttributeElementType();
  /**
   * Declared as IStubElementType rather than JSStubElementType, so callers see only the platform
   * interface, and code that needs a JSStubElementType has to cast.
   */
  IStubElementType<?, ?> XML_ATTRIBUTE = new JSXmlAttributeElementType();
  /**
   * EXTENDS_LIST and IMPLEMENTS_LIST share the JSReferenceListImpl constructor, so both build the
   * same PSI class, and only the element type tells an extends list from an implements list.
   */
  JSStubElementType EXTENDS_LIST = new JSTreeOnlyStubElementType<>("EXTENDS_LIST", JSReferenceListImpl::new);
  /**
   * ES6 extends lists get a separate object with a class of its own, so an identity check against
   * EXTENDS_LIST does not match it, and the reverse holds too.
   */
  JSStubElementType ES6_EXTENDS_LIST = new ES6ReferenceListElementType();
  JSStubElementType EXTENDS_LIST_MEMBER = new JSTreeOnlyStubElementType<>("EXTENDS_LIST_MEMBER");
  JSStubElementType IMPLEMENTS_LIST = new JSTreeOnlyStubElementType<>("IMPLEMENTS_LIST", JSReferenceListImpl::new);
  JSStubElementType ES6_DECORATOR = new JSTreeOnlyStubElementType<>("ES6_DECORATOR", ES6DecoratorImpl::new);
  /**
   * This is the same object as JSTokenTypes.DOC_COMMENT, not a new type. The cast succeeds only if
   * JSDocCommentElementType is a JSStubElementType; otherwise it throws ClassCastException while
   * this interface initializes. Evaluating this line also forces JSTokenTypes to initialize first.
   */
  JSStubElementType DOC_COMMENT = (JSStubElementType)JSTokenTypes.DOC_COMMENT;

  // Expressions kept in the stub tree.
  JSStubElementType LITERAL_EXPRESSION = new JSLiteralExpressionElementType("LITERAL_EXPRESSION");
  JSStubElementType OBJECT_LITERAL_EXPRESSION = new JSTreeOnlyStubElementType<>("OBJECT_LITERAL_EXPRESSION", JSObjectLiteralExpressionImpl::new);
  JSStubElementType ARRAY_LITERAL_EXPRESSION = new JSArrayLiteralExpressionElementType();
  JSStubElementType ASSIGNMENT_EXPRESSION = new JSAssignmentExpressionElementType();
  /**
   * The only constant here declared with concrete type arguments, so callers get
   * JSDefinitionExpressionStub and JSDefinitionExpression back without casting; the other entries
   * use the raw JSStubElementType.
   */
  JSStubElementType<JSDefinitionExpressionStub, JSDefinitionExpression> DEFINITION_EXPRESSION = new JSDefinitionExpressionElementType();
  JSStubElementType CALL_EXPRESSION = new JSCallExpressionElementType();
  JSStubElementType NEW_EXPRESSION = new JSTreeOnlyStubElementType<>("NEW_EXPRESSION", JSNewExpressionImpl::new);
  JSStubElementType SPREAD_EXPRESSION = new JSTreeOnlyStubElementType<>("SPREAD_EXPRESSION", JSSpreadExpressionImpl::new);
  /**
   * String templates have a dedicated class, while EMBEDDED_EXPRESSION below passes only its debug
   * name.
   */
  JSStubElementType STRING_TEMPLATE_EXPRESSION = new JSStringTemplateExpressionElementType();
  JSStubElementType EMPTY_EXPRESSION = new JSTreeOnlyStubElementType<>("EMPTY_EXPRESSION", JSEmptyExpressionImpl::new);
  JSStubElementType EMBEDDED_EXPRESSION = new JSTreeOnlyStubElementType<>("EMBEDDED_EXPRESSION");

  // Destructuring.
  JSStubElementType DESTRUCTURING_OBJECT = new JSDestructuringObjectElementType();
  JSStubElementType DESTRUCTURING_ARRAY = new JSDestructuringArrayElementType();
  JSStubElementType DESTRUCTURING_ARRAY_REST = new JSTreeOnlyStubElementType<>("DESTRUCTURING_ARRAY_REST");
  JSStubElementType DESTRUCTURING_ELEMENT = new JSDestructuringElementElementType<>();
  JSStubElementType DESTRUCTURING_PARAMETER = new JSDestructuringParameterElementType();
  JSStubElementType DESTRUCTURING_PROPERTY = new JSDestructuringPropertyElementType();
  JSStubElementType DESTRUCTURING_SHORTHANDED_PROPERTY = new JSDestructuringShorthandedPropertyElementType();

  // TypeScript declarations.
  JSStubElementType TYPESCRIPT_CLASS = new TypeScriptClassElementType("TYPESCRIPT_CLASS");
  JSStubElementType TYPESCRIPT_CLASS_EXPRESSION = new TypeScriptClassExpressionElementType("TYPESCRIPT_CLASS_EXPRESSION");
  JSStubElementType TYPESCRIPT_INTERFACE = new TypeScriptInterfaceElementType();
  JSStubElementType TYPESCRIPT_ENUM = new TypeScriptEnumElementType();
  JSStubElementType TYPESCRIPT_MODULE = new TypeScriptModuleElementType();
  JSStubElementType TYPESCRIPT_GLOBAL_MODULE_EXPORT = new TypeScriptGlobalModuleExportDeclarationElementType();
  JSStubElementType TYPESCRIPT_TYPE_ALIAS = new TypeScriptTypeAliasElementType();
  JSStubElementType TYPESCRIPT_FUNCTION = new TypeScriptFunctionElementType();
  JSStubElementType TYPESCRIPT_FUNCTION_EXPRESSION = new TypeScriptFunctionExpressionElementType();
  JSStubElementType TYPESCRIPT_FUNCTION_PROPERTY = new TypeScriptFunctionPropertyElementType();
  /**
   * A TypeScript new-expression type kept apart from NEW_EXPRESSION. The two are distinct objects,
   * so an identity check against one misses nodes of the other.
   */
  JSStubElementType TYPESCRIPT_NEW_EXPRESSION = new TypeScriptNewExpressionElementType();
  JSStubElementType CALL_SIGNATURE = new TypeScriptCallSignatureElementType();
  /**
   * FUNCTION_SIGNATURE passes its debug name explicitly, while CALL_SIGNATURE above does not.
   */
  JSStubElementType FUNCTION_SIGNATURE = new TypeScriptFunctionSignatureElementType("FUNCTION_SIGNATURE");

  // Script bodies inside XML and JSX attribute values.
  JSStubElementType XML_JS_SCRIPT = new JSTreeOnlyStubElementType<>("XML_JS_SCRIPT", JSEmbeddedContentImpl::new);
  /**
   * Declared as plain IElementType, so it cannot be used where a JSStubElementType is required
   * without a cast.
   */
  IElementType XML_JS_GENERIC_ARG_SCRIPT = new JSTagGenericArgumentsElementType();

  // Script content embedded in another file, plain and as a module, per dialect.
  JSStubElementType EMBEDDED_CONTENT = new JSEmbeddedContentElementType(null, "");
  JSStubElementType MOD_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(null, "MOD_");
  /**
   * The ES6, TypeScript, TSX and Flow pairs pass the JavaScriptSupportLoader language constants of
   * those dialects.
   */
  JSStubElementType ES6_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.ECMA_SCRIPT_6, "ES6_");
  JSStubElementType MOD_ES6_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.ECMA_SCRIPT_6, "MOD_ES6_");
  JSStubElementType TS_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT, "TS_");
  JSStubElementType MOD_TS_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT, "MOD_TS_");
  JSStubElementType TSX_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT_JSX, "TSX_");
  JSStubElementType MOD_TSX_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT_JSX, "MOD_TSX_");
  JSStubElementType FLOW_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.FLOW_JS, "FLOW_");
  JSStubElementType MOD_FLOW_EMBEDDED_CONTENT = new JSEmbeddedContentElementType(JavaScriptSupportLoader.FLOW_JS, "MOD_FLOW_");

  /**
   * Holds both the JavaScript and the ActionScript attribute list types, so a single contains
   * check accepts either. It reads ATTRIBUTE_LIST, which is declared above it, because interface
   * fields initialize in textual order.
   */
  TokenSet ATTRIBUTE_LISTS = TokenSet.create(ATTRIBUTE_LIST, ActionScriptElementTypes.ACTIONSCRIPT_ATTRIBUTE_LIST);
}
