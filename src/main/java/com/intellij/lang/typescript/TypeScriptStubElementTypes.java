package com.intellij.lang.typescript;

import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptParenthesizedTypeStub;
import com.intellij.lang.javascript.types.JSTreeOnlyStubElementType;

/**
 * Element types of the TypeScript nodes that the host keeps in its stub tree: declarations, type
 * members and type nodes. Here they are kept in the syntax tree only (no stub is built); the
 * parser marks them.
 */
public interface TypeScriptStubElementTypes {
  JSStubElementType<TypeScriptImportStatementStub, TypeScriptImportStatement> TYPESCRIPT_IMPORT_STATEMENT = new JSTreeOnlyStubElementType<>("TYPESCRIPT_IMPORT_STATEMENT");
  JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList> TSX_TAG_TYPE_ARGUMENT_LIST = new JSTreeOnlyStubElementType<>("TSX_TAG_TYPE_ARGUMENT_LIST");
  JSStubElementType<TypeScriptTypeOperatorStub, TypeScriptTypeOperator> TYPE_OPERATOR = new JSTreeOnlyStubElementType<>("TYPE_OPERATOR");
  JSStubElementType<TypeScriptNamedGenericArgumentTypeStub, TypeScriptNamedGenericArgumentType> NAMED_GENERIC_ARG = new JSTreeOnlyStubElementType<>("NAMED_GENERIC_ARG");
  JSStubElementType<TypeScriptParenthesizedTypeStub, TypeScriptParenthesizedType> PARENTHESIZED = new JSTreeOnlyStubElementType<>("PARENTHESIZED");

  // Type nodes.
  JSStubElementType FUNCTION_TYPE = new JSTreeOnlyStubElementType<>("FUNCTION_TYPE");
  JSStubElementType OBJECT_TYPE = new JSTreeOnlyStubElementType<>("OBJECT_TYPE");
  JSStubElementType SINGLE_TYPE = new JSTreeOnlyStubElementType<>("SINGLE_TYPE");
  JSStubElementType ARRAY_TYPE = new JSTreeOnlyStubElementType<>("ARRAY_TYPE");
  JSStubElementType STRING_LITERAL_TYPE = new JSTreeOnlyStubElementType<>("STRING_LITERAL_TYPE");
  JSStubElementType NUMBER_LITERAL_TYPE = new JSTreeOnlyStubElementType<>("NUMBER_LITERAL_TYPE");
  JSStubElementType BOOLEAN_LITERAL_TYPE = new JSTreeOnlyStubElementType<>("BOOLEAN_LITERAL_TYPE");
  JSStubElementType TYPEOF_TYPE = new JSTreeOnlyStubElementType<>("TYPEOF_TYPE");
  JSStubElementType TUPLE_TYPE = new JSTreeOnlyStubElementType<>("TUPLE_TYPE");
  JSStubElementType THIS_TYPE = new JSTreeOnlyStubElementType<>("THIS_TYPE");
  JSStubElementType MAPPED_TYPE = new JSTreeOnlyStubElementType<>("MAPPED_TYPE");
  JSStubElementType INDEXED_ACCESS_TYPE = new JSTreeOnlyStubElementType<>("INDEXED_ACCESS_TYPE");
  JSStubElementType UNION_OR_INTERSECTION_TYPE = new JSTreeOnlyStubElementType<>("UNION_OR_INTERSECTION_TYPE");
  JSStubElementType CONDITIONAL_TYPE = new JSTreeOnlyStubElementType<>("CONDITIONAL_TYPE");
  JSStubElementType INFER_TYPE = new JSTreeOnlyStubElementType<>("INFER_TYPE");
  JSStubElementType TYPE_PREDICATE = new JSTreeOnlyStubElementType<>("TYPE_PREDICATE");
  JSStubElementType CONST_TYPE = new JSTreeOnlyStubElementType<>("CONST_TYPE");
  JSStubElementType AWAITED_TYPE = new JSTreeOnlyStubElementType<>("AWAITED_TYPE");
  JSStubElementType TEMPLATE_LITERAL_TYPE = new JSTreeOnlyStubElementType<>("TEMPLATE_LITERAL_TYPE");
  JSStubElementType JSDOC_FUNCTION_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_FUNCTION_TYPE");
  JSStubElementType JSDOC_DECORATED_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_DECORATED_TYPE");
  JSStubElementType JSDOC_TUPLE_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_TUPLE_TYPE");
  JSStubElementType JSDOC_SINGLE_TYPE = new JSTreeOnlyStubElementType<>("JSDOC_SINGLE_TYPE");

  // Parts of types and of generic declarations.
  JSStubElementType TYPE_ARGUMENT_LIST = new JSTreeOnlyStubElementType<>("TYPE_ARGUMENT_LIST");
  JSStubElementType TYPE_PARAMETER_LIST = new JSTreeOnlyStubElementType<>("TYPE_PARAMETER_LIST");
  JSStubElementType TYPE_PARAMETER_DEFAULT = new JSTreeOnlyStubElementType<>("TYPE_PARAMETER_DEFAULT");
  JSStubElementType TUPLE_MEMBER = new JSTreeOnlyStubElementType<>("TUPLE_MEMBER_ELEMENT");
  JSStubElementType MAPPED_TYPE_PARAMETER = new JSTreeOnlyStubElementType<>("MAPPED_TYPE_PARAMETER");
  JSStubElementType EXTERNAL_MODULE_REFERENCE = new JSTreeOnlyStubElementType<>("EXTERNAL_MODULE_REFERENCE");

  // Type members.
  JSStubElementType INDEX_SIGNATURE = new JSTreeOnlyStubElementType<>("INDEX_SIGNATURE");
  JSStubElementType PROPERTY_SIGNATURE = new JSTreeOnlyStubElementType<>("PROPERTY_SIGNATURE");
  JSStubElementType JSDOC_PROPERTY_SIGNATURE = new JSTreeOnlyStubElementType<>("JSDOC_PROPERTY_SIGNATURE");

  // Declarations and their parts.
  JSStubElementType TYPESCRIPT_FIELD = new JSTreeOnlyStubElementType<>("TYPESCRIPT_FIELD");
  JSStubElementType TYPESCRIPT_ENUM_FIELD = new JSTreeOnlyStubElementType<>("TYPESCRIPT_ENUM_FIELD");
  JSStubElementType ENUM_FIELD_STATEMENT = new JSTreeOnlyStubElementType<>("ENUM_FIELD_STATEMENT");
  JSStubElementType TYPESCRIPT_VARIABLE = new JSTreeOnlyStubElementType<>("TYPESCRIPT_VARIABLE");
  JSStubElementType TYPESCRIPT_PARAMETER = new JSTreeOnlyStubElementType<>("TYPESCRIPT_PARAMETER");
  JSStubElementType TYPESCRIPT_PARAMETER_LIST = new JSTreeOnlyStubElementType<>("TYPESCRIPT_PARAMETER_LIST");
  JSStubElementType TYPE_PARAMETER = new JSTreeOnlyStubElementType<>("TYPE_PARAMETER");
  JSStubElementType TYPE_PARAMETER_CONSTRAINT = new JSTreeOnlyStubElementType<>("TYPE_PARAMETER_CONSTRAINT");
  JSStubElementType EXPORT_ASSIGNMENT = new JSTreeOnlyStubElementType<>("EXPORT_ASSIGNMENT");
  JSStubElementType IMPLICIT_MODULE = new JSTreeOnlyStubElementType<>("IMPLICIT_MODULE");
}
