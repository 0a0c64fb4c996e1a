/*
 * Re-exposes several TypeScript stub element types under alternate names and groups element types
 * into TokenSets that other code uses to classify syntax nodes. TYPES_ARRAY is the single source
 * for TYPESCRIPT_TYPES, and TYPE_MEMBERS is built as the union of the plain signature members and
 * CALLABLE_TYPE_MEMBERS. The aliases point at the same objects as the inherited constants, so a
 * node matches whichever name a caller compares against.
 */
package com.intellij.lang.typescript;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.flow.FlowJSElementTypes;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImportStatementStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptParenthesizedTypeStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeOperatorStub;
import com.intellij.psi.tree.TokenSet;

public interface TypeScriptElementTypes extends TypeScriptStubElementTypes {

  /**
   * Same object as TYPESCRIPT_IMPORT_STATEMENT, so identity checks against either name match the
   * same nodes.
   */
  JSStubElementType<TypeScriptImportStatementStub, TypeScriptImportStatement> IMPORT_STATEMENT = TYPESCRIPT_IMPORT_STATEMENT;

  JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList> TSX_TAG_TYPE_ARGUMENTS_LIST = TSX_TAG_TYPE_ARGUMENT_LIST;
  JSStubElementType<TypeScriptTypeOperatorStub, TypeScriptTypeOperator> TYPE_OPERATOR_TYPE = TYPE_OPERATOR;
  JSStubElementType<TypeScriptNamedGenericArgumentTypeStub, TypeScriptNamedGenericArgumentType> NAMED_GENERIC_ARGUMENT_TYPE = NAMED_GENERIC_ARG;
  JSStubElementType<TypeScriptParenthesizedTypeStub, TypeScriptParenthesizedType> PARENTHESIZED_TYPE = PARENTHESIZED;

  /**
   * TYPESCRIPT_TYPES is created from this array, so an element type added here also becomes a
   * member of that set. JSDoc type forms are listed too, so JSDoc types count as types as well.
   */
  JSStubElementType[] TYPES_ARRAY =
    new JSStubElementType[]{FUNCTION_TYPE, OBJECT_TYPE, SINGLE_TYPE, ARRAY_TYPE, STRING_LITERAL_TYPE, NUMBER_LITERAL_TYPE,
      BOOLEAN_LITERAL_TYPE, TYPEOF_TYPE, TUPLE_TYPE, THIS_TYPE, TYPE_OPERATOR_TYPE, MAPPED_TYPE, INDEXED_ACCESS_TYPE,
      UNION_OR_INTERSECTION_TYPE, CONDITIONAL_TYPE, INFER_TYPE, TYPE_PREDICATE,
      NAMED_GENERIC_ARGUMENT_TYPE, CONST_TYPE, PARENTHESIZED_TYPE, AWAITED_TYPE, TEMPLATE_LITERAL_TYPE, JSDOC_FUNCTION_TYPE,
      JSDOC_DECORATED_TYPE, JSDOC_TUPLE_TYPE, JSDOC_SINGLE_TYPE};


  /**
   * Groups the call and function signatures with the Flow function signature, so these members are
   * recognised whichever dialect produced them.
   */
  TokenSet CALLABLE_TYPE_MEMBERS =
    TokenSet.create(JSStubElementTypes.CALL_SIGNATURE, JSStubElementTypes.FUNCTION_SIGNATURE, FlowJSElementTypes.FLOW_FUNCTION_SIGNATURE);
  /**
   * orSet merges the two sets, so any callable member listed in CALLABLE_TYPE_MEMBERS is also a
   * type member.
   */
  TokenSet TYPE_MEMBERS = TokenSet.orSet(
    TokenSet.create(INDEX_SIGNATURE, PROPERTY_SIGNATURE, JSDOC_PROPERTY_SIGNATURE),
    CALLABLE_TYPE_MEMBERS
  );

  /**
   * Holds both the ES6 import declaration and the TypeScript import statement, so either import
   * syntax is matched.
   */
  TokenSet TYPESCRIPT_IMPORTS = TokenSet.create(ES6StubElementTypes.IMPORT_DECLARATION, IMPORT_STATEMENT);

  TokenSet TYPESCRIPT_TYPES = TokenSet.create(TYPES_ARRAY);

  TokenSet TYPESCRIPT_FIELDS = TokenSet.create(TYPESCRIPT_FIELD, TYPESCRIPT_ENUM_FIELD);

  TokenSet CLASS_LIKE_TYPES = TokenSet.create(JSStubElementTypes.TYPESCRIPT_ENUM, JSStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
                                              JSStubElementTypes.TYPESCRIPT_CLASS, JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS,
                                              JSStubElementTypes.TYPESCRIPT_INTERFACE);
}
