/*
 * One shared constant per TypeScript node kind, each an element type instance created once when
 * the interface is first used. Constants built from a dedicated element type class get their stub
 * handling from that class. JSTreeOnlyStubElementType constants take a name and, in two cases, a
 * constructor reference that makes the PSI node. The first group of constants carries stub and PSI
 * type parameters; the remaining groups use the raw JSStubElementType.
 */
package com.intellij.lang.typescript;

import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptArrayTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptParenthesizedTypeStub;
import com.intellij.lang.javascript.types.TsxTagTypeArgumentListElementType;
import com.intellij.lang.javascript.types.TypeScriptConditionalTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptConstTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptEnumFieldElementType;
import com.intellij.lang.javascript.types.TypeScriptExportAssignmentElementType;
import com.intellij.lang.javascript.types.TypeScriptExternalModuleReferenceElementType;
import com.intellij.lang.javascript.types.TypeScriptFieldElementType;
import com.intellij.lang.javascript.types.TypeScriptVariableElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptImplicitModuleElementType;
import com.intellij.lang.javascript.types.TypeScriptImportStatementElementType;
import com.intellij.lang.javascript.types.TypeScriptIndexSignatureElementType;
import com.intellij.lang.javascript.types.TypeScriptPropertySignatureElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeofTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptTupleMemberElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeParameterConstraintElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeParameterDefaultElementType;
import com.intellij.lang.javascript.types.TypeScriptIndexedAccessTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptInferTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptMappedTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptMappedTypeParameterElementType;
import com.intellij.lang.javascript.types.TypeScriptNamedGenericArgumentTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptNumberLiteralTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptObjectTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptParameterElementType;
import com.intellij.lang.javascript.types.TypeScriptParameterListElementType;
import com.intellij.lang.javascript.types.TypeScriptSingleTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptStringLiteralTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptTemplateLiteralTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptThisTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptTupleTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeArgumentListElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeOperatorElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeParameterElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeParameterListElementType;
import com.intellij.lang.javascript.types.TypeScriptTypePredicateElementType;
import com.intellij.lang.javascript.types.TypeScriptUnionOrIntersectionTypeElementType;
import com.intellij.lang.javascript.types.JSTreeOnlyStubElementType;

/**
 * Element types of the TypeScript nodes that the host keeps in its stub tree: declarations, type
 * members and type nodes; the parser marks them. Those with an element type class of their own build their
 * PSI and stubs through it; the others are kept in the syntax tree only (no stub is built), variables,
 * parameters and parameter lists with PSI of their own.
 */
public interface TypeScriptStubElementTypes {
  /**
   * Typed with its stub and PSI classes, so code reading import statement stubs through this
   * constant gets TypeScriptImportStatementStub without a cast.
   */
  JSStubElementType<TypeScriptImportStatementStub, TypeScriptImportStatement> TYPESCRIPT_IMPORT_STATEMENT = new TypeScriptImportStatementElementType();
  /**
   * Uses the same stub and PSI types as an ordinary type argument list but is a separate element
   * type. A list on a TSX tag can therefore be told apart from TYPE_ARGUMENT_LIST by its node
   * type.
   */
  JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList> TSX_TAG_TYPE_ARGUMENT_LIST = new TsxTagTypeArgumentListElementType();
  /**
   * Typed like the import constant: stub TypeScriptTypeOperatorStub, PSI TypeScriptTypeOperator.
   */
  JSStubElementType<TypeScriptTypeOperatorStub, TypeScriptTypeOperator> TYPE_OPERATOR = new TypeScriptTypeOperatorElementType();
  /**
   * Typed with the named generic argument stub and PSI classes and built from its own element type
   * class.
   */
  JSStubElementType<TypeScriptNamedGenericArgumentTypeStub, TypeScriptNamedGenericArgumentType> NAMED_GENERIC_ARG = new TypeScriptNamedGenericArgumentTypeElementType();
  /**
   * Declared with stub and PSI type parameters, yet built as a tree-only type from a name alone.
   * The name string matches the constant's name, as it does for every name-taking constant in this
   * interface.
   */
  JSStubElementType<TypeScriptParenthesizedTypeStub, TypeScriptParenthesizedType> PARENTHESIZED = new JSTreeOnlyStubElementType<>("PARENTHESIZED");

  // Type nodes.
  JSStubElementType FUNCTION_TYPE = new TypeScriptFunctionTypeElementType();
  /**
   * From this group on, constants use the raw JSStubElementType. Code that takes a stub or PSI
   * node from them gets no type checking from the constant and has to cast.
   */
  JSStubElementType OBJECT_TYPE = new TypeScriptObjectTypeElementType();
  JSStubElementType SINGLE_TYPE = new TypeScriptSingleTypeElementType();
  /**
   * Tree-only, but with a PSI factory: TypeScriptArrayTypeImpl::new makes each ARRAY_TYPE node a
   * TypeScriptArrayTypeImpl, unlike the name-only tree types such as AWAITED_TYPE.
   */
  JSStubElementType ARRAY_TYPE = new JSTreeOnlyStubElementType<>("ARRAY_TYPE", TypeScriptArrayTypeImpl::new);
  /**
   * String literal types have a dedicated element type class, as do number literal types below,
   * unlike boolean literal types.
   */
  JSStubElementType STRING_LITERAL_TYPE = new TypeScriptStringLiteralTypeElementType();
  JSStubElementType NUMBER_LITERAL_TYPE = new TypeScriptNumberLiteralTypeElementType();
  /**
   * Boolean literal types are tree-only with a factory, TypeScriptBooleanLiteralTypeImpl::new,
   * while string and number literal types above have classes of their own.
   */
  JSStubElementType BOOLEAN_LITERAL_TYPE = new JSTreeOnlyStubElementType<>("BOOLEAN_LITERAL_TYPE", TypeScriptBooleanLiteralTypeImpl::new);
  JSStubElementType TYPEOF_TYPE = new TypeScriptTypeofTypeElementType();
  JSStubElementType TUPLE_TYPE = new TypeScriptTupleTypeElementType();
  JSStubElementType THIS_TYPE = new TypeScriptThisTypeElementType();
  JSStubElementType MAPPED_TYPE = new TypeScriptMappedTypeElementType();
  JSStubElementType INDEXED_ACCESS_TYPE = new TypeScriptIndexedAccessTypeElementType();
  JSStubElementType UNION_OR_INTERSECTION_TYPE = new TypeScriptUnionOrIntersectionTypeElementType();
  JSStubElementType CONDITIONAL_TYPE = new TypeScriptConditionalTypeElementType();
  JSStubElementType INFER_TYPE = new TypeScriptInferTypeElementType();
  JSStubElementType TYPE_PREDICATE = new TypeScriptTypePredicateElementType();
  JSStubElementType CONST_TYPE = new TypeScriptConstTypeElementType();
  /**
   * Name only, with no factory.
   */
  JSStubElementType AWAITED_TYPE = new JSTreeOnlyStubElementType<>("AWAITED_TYPE");
  JSStubElementType TEMPLATE_LITERAL_TYPE = new TypeScriptTemplateLiteralTypeElementType();
  /**
   * JSDOC_FUNCTION_TYPE and the three JSDOC_ constants after it are all name-only tree types; none
   * has a class or factory of its own.
   */
  JSStubElementType JSDOC_FUNCTION_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_FUNCTION_TYPE");
  JSStubElementType JSDOC_DECORATED_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_DECORATED_TYPE");
  JSStubElementType JSDOC_TUPLE_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_TUPLE_TYPE");
  JSStubElementType JSDOC_SINGLE_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_SINGLE_TYPE");

  // Parts of types and of generic declarations.
  JSStubElementType TYPE_ARGUMENT_LIST = new TypeScriptTypeArgumentListElementType();
  JSStubElementType TYPE_PARAMETER_LIST = new TypeScriptTypeParameterListElementType();
  /**
   * A type parameter's default and its constraint (TYPE_PARAMETER_CONSTRAINT below) are separate
   * node kinds with their own element type classes.
   */
  JSStubElementType TYPE_PARAMETER_DEFAULT = new TypeScriptTypeParameterDefaultElementType();
  JSStubElementType TUPLE_MEMBER = new TypeScriptTupleMemberElementType();
  /**
   * The mapped type parameter has its own element type, separate from TYPE_PARAMETER used in
   * generic declarations.
   */
  JSStubElementType MAPPED_TYPE_PARAMETER = new TypeScriptMappedTypeParameterElementType();
  JSStubElementType EXTERNAL_MODULE_REFERENCE = new TypeScriptExternalModuleReferenceElementType();

  // Type members.
  JSStubElementType INDEX_SIGNATURE = new TypeScriptIndexSignatureElementType();
  JSStubElementType PROPERTY_SIGNATURE = new TypeScriptPropertySignatureElementType();
  /**
   * A name-only tree type, while PROPERTY_SIGNATURE above has a dedicated class.
   */
  JSStubElementType JSDOC_PROPERTY_SIGNATURE = new JSTreeOnlyStubElementType<>("JSDOC_PROPERTY_SIGNATURE");

  // Declarations and their parts.
  JSStubElementType TYPESCRIPT_FIELD = new TypeScriptFieldElementType();
  JSStubElementType TYPESCRIPT_ENUM_FIELD = new TypeScriptEnumFieldElementType();
  /**
   * The statement form is tree-only, while TYPESCRIPT_ENUM_FIELD above has a dedicated class.
   */
  JSStubElementType ENUM_FIELD_STATEMENT = new JSTreeOnlyStubElementType<>("ENUM_FIELD_STATEMENT");
  /**
   * The one element type class here that takes a name argument; the name passed matches the
   * constant.
   */
  JSStubElementType TYPESCRIPT_VARIABLE = new TypeScriptVariableElementType("TYPESCRIPT_VARIABLE");
  JSStubElementType TYPESCRIPT_PARAMETER = new TypeScriptParameterElementType();
  JSStubElementType TYPESCRIPT_PARAMETER_LIST = new TypeScriptParameterListElementType();
  JSStubElementType TYPE_PARAMETER = new TypeScriptTypeParameterElementType();
  JSStubElementType TYPE_PARAMETER_CONSTRAINT = new TypeScriptTypeParameterConstraintElementType();
  JSStubElementType EXPORT_ASSIGNMENT = new TypeScriptExportAssignmentElementType();
  /**
   * Implicit modules have a dedicated element type class, like the export assignment above.
   */
  JSStubElementType IMPLICIT_MODULE = new TypeScriptImplicitModuleElementType();
}
