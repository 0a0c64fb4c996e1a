/*
 * Groups the token types into keyword and identifier TokenSets for JS, ES6, AS, TypeScript, Flow,
 * QML and GWT code. Small sets are built with TokenSet.create and then combined, orSet for unions
 * and andNot for differences. Each language's identifier set is the broad IDENTIFIER_NAMES union
 * minus that language's reserved words. Several names are aliases for the same TokenSet instance.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.tree.TokenSet;

import static com.intellij.lang.javascript.JSTokenTypes.*;

/**
 * Interface fields initialize top to bottom, so a derived set must stay below every set it names;
 * SpecialWordsHolder sets live in their own class and initialize when first read.
 */
public interface JSKeywordSets {
  TokenSet JS_RESERVED_WORDS = TokenSet.create(BREAK_KEYWORD, CASE_KEYWORD, CATCH_KEYWORD, CONTINUE_KEYWORD, DEBUGGER_KEYWORD, DEFAULT_KEYWORD,
                                               DELETE_KEYWORD, DO_KEYWORD, ELSE_KEYWORD, FINALLY_KEYWORD, FOR_KEYWORD, FUNCTION_KEYWORD,
                                               IF_KEYWORD, IN_KEYWORD, INSTANCEOF_KEYWORD, NEW_KEYWORD, RETURN_KEYWORD, SWITCH_KEYWORD,
                                               THIS_KEYWORD,
                                               THROW_KEYWORD, TRY_KEYWORD, TYPEOF_KEYWORD, VAR_KEYWORD, VOID_KEYWORD, WHILE_KEYWORD,
                                               WITH_KEYWORD, TRUE_KEYWORD,
                                               FALSE_KEYWORD, NULL_KEYWORD,
                                               CLASS_KEYWORD, CONST_KEYWORD, ENUM_KEYWORD, EXPORT_KEYWORD, EXTENDS_KEYWORD,
                                               IMPORT_KEYWORD, SUPER_KEYWORD
  );

  /**
   * Kept out of JS_RESERVED_WORDS, so JS_IDENTIFIER_TOKENS_SET still accepts these, for example
   * LET_KEYWORD as a name.
   */
  TokenSet JS_STRICT_KEYWORDS = TokenSet.create(IMPLEMENTS_KEYWORD, INTERFACE_KEYWORD,
                                                LET_KEYWORD,
                                                PACKAGE_KEYWORD, PRIVATE_KEYWORD,
                                                PROTECTED_KEYWORD, PUBLIC_KEYWORD, STATIC_KEYWORD,
                                                YIELD_KEYWORD, AWAIT_KEYWORD);

  /**
   * ES6_RESERVED_WORDS and TYPESCRIPT_RESERVED_WORDS are this same instance.
   */
  TokenSet JS_RESERVED_AND_STRICT_KEYWORDS = TokenSet.orSet(JS_RESERVED_WORDS, JS_STRICT_KEYWORDS);

  TokenSet ES6_RESERVED_WORDS = JS_RESERVED_AND_STRICT_KEYWORDS;

  /**
   * Unlike JS_RESERVED_WORDS this has AS_KEYWORD, IS_KEYWORD, USE_KEYWORD, INTERNAL_KEYWORD and
   * NATIVE_KEYWORD, and lacks DEBUGGER_KEYWORD, ENUM_KEYWORD and EXPORT_KEYWORD.
   */
  TokenSet AS_RESERVED_WORDS = TokenSet.create(AS_KEYWORD,
                                               BREAK_KEYWORD, CASE_KEYWORD, CATCH_KEYWORD, CLASS_KEYWORD,
                                               CONST_KEYWORD,
                                               CONTINUE_KEYWORD, DEFAULT_KEYWORD, DELETE_KEYWORD, DO_KEYWORD,
                                               ELSE_KEYWORD,
                                               EXTENDS_KEYWORD, FALSE_KEYWORD, FOR_KEYWORD, FUNCTION_KEYWORD,
                                               IF_KEYWORD, IMPLEMENTS_KEYWORD,
                                               IMPORT_KEYWORD, IN_KEYWORD, INSTANCEOF_KEYWORD, INTERFACE_KEYWORD,
                                               INTERNAL_KEYWORD, IS_KEYWORD, NATIVE_KEYWORD, NEW_KEYWORD, NULL_KEYWORD,
                                               PACKAGE_KEYWORD, PRIVATE_KEYWORD, PROTECTED_KEYWORD, PUBLIC_KEYWORD,
                                               RETURN_KEYWORD,
                                               SUPER_KEYWORD,
                                               SWITCH_KEYWORD, THIS_KEYWORD, THROW_KEYWORD, TRUE_KEYWORD, TRY_KEYWORD,
                                               TYPEOF_KEYWORD, USE_KEYWORD, VAR_KEYWORD, VOID_KEYWORD, WHILE_KEYWORD,
                                               WITH_KEYWORD);

  /**
   * AS_IDENTIFIER_TOKENS_SET subtracts only reserved words not listed here, so membership keeps a
   * word usable as a name.
   */
  TokenSet AS_SYNTACTIC_WORDS =
    TokenSet.create(EACH_KEYWORD, GET_KEYWORD, SET_KEYWORD,
                    NAMESPACE_KEYWORD, INCLUDE_KEYWORD, DYNAMIC_KEYWORD,
                    FINAL_KEYWORD, NATIVE_KEYWORD, OVERRIDE_KEYWORD,
                    STATIC_KEYWORD, BOOLEAN_KEYWORD, DEBUGGER_KEYWORD, ENUM_KEYWORD, EXPORT_KEYWORD, VIRTUAL_KEYWORD
    );

  TokenSet AS_KEYWORDS = TokenSet.orSet(AS_RESERVED_WORDS, AS_SYNTACTIC_WORDS);

  /**
   * The per-language identifier sets are carved out of this union, so a new keyword set must be
   * added here to reach any of them.
   */
  TokenSet IDENTIFIER_NAMES = TokenSet.orSet(TokenSet.create(IDENTIFIER, PRIVATE_IDENTIFIER, GWT_FIELD_OR_METHOD),
                                           MODIFIERS,
                                           JS_RESERVED_WORDS,
                                           SpecialWordsHolder.JS_SPECIAL_WORDS,
                                           JS_STRICT_KEYWORDS,
                                           AS_RESERVED_WORDS,
                                           AS_SYNTACTIC_WORDS,
                                           SpecialWordsHolder.AS_SPECIAL_WORDS,
                                           SpecialWordsHolder.TYPESCRIPT_ONLY_SPECIAL_WORDS,
                                           ES6_RESERVED_WORDS,
                                           SpecialWordsHolder.ES6_SPECIAL_WORDS,
                                           SpecialWordsHolder.FLOW_SPECIAL_WORDS,
                                           SpecialWordsHolder.QML_SPECIAL_WORDS);

  /**
   * Removes only JS_RESERVED_WORDS: CLASS_KEYWORD is dropped, while LET_KEYWORD and INT_KEYWORD,
   * from AS_SPECIAL_WORDS, remain.
   */
  TokenSet JS_IDENTIFIER_TOKENS_SET = TokenSet.andNot(IDENTIFIER_NAMES, JS_RESERVED_WORDS);
  TokenSet ES6_IDENTIFIER_TOKENS_SET = JS_IDENTIFIER_TOKENS_SET;
  /**
   * Subtracts only AS reserved words that are not also syntactic. NATIVE_KEYWORD sits in both
   * sets, so it stays an identifier while AS_KEYWORD is removed; DEBUGGER_KEYWORD is never
   * subtracted here.
   */
  TokenSet AS_IDENTIFIER_TOKENS_SET = TokenSet.andNot(IDENTIFIER_NAMES, TokenSet.andNot(AS_RESERVED_WORDS, AS_SYNTACTIC_WORDS));

  TokenSet GWT_IDENTIFIER_TOKENS_SET =
    TokenSet.orSet(JS_IDENTIFIER_TOKENS_SET, TokenSet.create(GWT_FIELD_OR_METHOD));

  TokenSet TS_IDENTIFIERS_TOKENS_SET = JS_IDENTIFIER_TOKENS_SET;

  /**
   * Literals that may name a property, as the keys 1 and "a" in an object literal.
   */
  TokenSet NON_IDENTIFIER_PROPERTY_NAMES = TokenSet.create(NUMERIC_LITERAL, STRING_LITERAL);

  /**
   * Because IDENTIFIER_NAMES is used whole, reserved words such as CLASS_KEYWORD count as property
   * names here.
   */
  TokenSet PROPERTY_NAMES = TokenSet.orSet(IDENTIFIER_NAMES, NON_IDENTIFIER_PROPERTY_NAMES);

  TokenSet MODULES = TokenSet.create(MODULE_KEYWORD, NAMESPACE_KEYWORD);
  TokenSet MODULES_AND_GLOBAL_KEYWORDS = TokenSet.create(MODULE_KEYWORD, NAMESPACE_KEYWORD, GLOBAL_KEYWORD);

  TokenSet TYPESCRIPT_RESERVED_WORDS = JS_RESERVED_AND_STRICT_KEYWORDS;

  /**
   * INT_KEYWORD and UINT_KEYWORD sit beside keywords also listed in TYPESCRIPT_ONLY_SPECIAL_WORDS,
   * and VOID_KEYWORD and NULL_KEYWORD are in JS_RESERVED_WORDS too.
   */
  TokenSet PRIMITIVE_TYPES = TokenSet.create(INT_KEYWORD,
                                             UINT_KEYWORD,
                                             VOID_KEYWORD,
                                             ANY_IDENTIFIER,
                                             STRING_KEYWORD,
                                             BOOLEAN_KEYWORD,
                                             ANY_KEYWORD,
                                             NUMBER_KEYWORD,
                                             SYMBOL_KEYWORD,
                                             BIGINT_KEYWORD,
                                             NULL_KEYWORD,
                                             UNDEFINED_KEYWORD,
                                             NEVER_KEYWORD,
                                             OBJECT_TYPE_KEYWORD,

                                             UNKNOWN_KEYWORD,
                                             INTRINSIC_KEYWORD);

  /**
   * @deprecated Use JSKeywordSets.AS_IDENTIFIER_TOKENS_SET to be explicit
   */
  @Deprecated
  TokenSet IDENTIFIER_TOKENS_SET = AS_IDENTIFIER_TOKENS_SET;

  /**
   * Fields with no modifier are package-private, which interface fields cannot be; only
   * QML_SPECIAL_WORDS is public. In this file they feed only IDENTIFIER_NAMES.
   */
  final class SpecialWordsHolder {
    /**
     * EACH_KEYWORD, GET_KEYWORD and SET_KEYWORD also appear in AS_SYNTACTIC_WORDS; overlap is
     * harmless because orSet forms a union.
     */
    final static TokenSet JS_SPECIAL_WORDS = TokenSet.create(UNDEFINED_KEYWORD, EACH_KEYWORD, GET_KEYWORD, SET_KEYWORD);

    /**
     * AWAIT_KEYWORD and YIELD_KEYWORD are also in JS_STRICT_KEYWORDS.
     */
    final static TokenSet ES6_SPECIAL_WORDS =
      TokenSet.create(FROM_KEYWORD, OF_KEYWORD, DECORATOR_KEYWORD, ASYNC_KEYWORD, AWAIT_KEYWORD, YIELD_KEYWORD, ASSERT_KEYWORD, ACCESSOR_KEYWORD, USING_KEYWORD);

    final static TokenSet FLOW_SPECIAL_WORDS = TokenSet.create(MIXED_KEYWORD, MIXINS_KEYWORD, OPAQUE_KEYWORD, PROTO_KEYWORD);

    /**
     * DEFAULT_KEYWORD is also in JS_RESERVED_WORDS, so it is still removed from
     * JS_IDENTIFIER_TOKENS_SET.
     */
    public final static TokenSet QML_SPECIAL_WORDS = TokenSet.create(ALIAS_KEYWORD,
                                                                     PROPERTY_KEYWORD,
                                                                     READONLY_KEYWORD,
                                                                     DEFAULT_KEYWORD,
                                                                     SIGNAL_KEYWORD,
                                                                     REAL_KEYWORD,
                                                                     PRAGMA_KEYWORD,
                                                                     SINGLETON_KEYWORD,
                                                                     LIST_KEYWORD,
                                                                     URL_KEYWORD,
                                                                     BOOL_KEYWORD,
                                                                     DOUBLE_KEYWORD,
                                                                     ON_KEYWORD,
                                                                     REQUIRED_KEYWORD,
                                                                     COMPONENT_KEYWORD);

    /**
     * MODULE_KEYWORD and NAMESPACE_KEYWORD also form MODULES, and entries such as NEVER_KEYWORD
     * appear in PRIMITIVE_TYPES.
     */
    final static TokenSet TYPESCRIPT_ONLY_SPECIAL_WORDS = TokenSet.create(MODULE_KEYWORD,
                                                                          NAMESPACE_KEYWORD,
                                                                          DECLARE_KEYWORD, REQUIRE_KEYWORD,
                                                                          NUMBER_KEYWORD,
                                                                          BOOLEAN_KEYWORD,
                                                                          STRING_KEYWORD,
                                                                          ANY_KEYWORD,
                                                                          TYPE_KEYWORD,
                                                                          AS_KEYWORD,
                                                                          SATISFIES_KEYWORD,
                                                                          SYMBOL_KEYWORD,
                                                                          BIGINT_KEYWORD,
                                                                          ABSTRACT_KEYWORD,
                                                                          READONLY_KEYWORD,
                                                                          GLOBAL_KEYWORD,
                                                                          NEVER_KEYWORD,
                                                                          OBJECT_TYPE_KEYWORD,
                                                                          KEYOF_KEYWORD,
                                                                          AWAITED_KEYWORD,
                                                                          INFER_KEYWORD,
                                                                          UNKNOWN_KEYWORD,
                                                                          ASSERTS_KEYWORD,
                                                                          INTRINSIC_KEYWORD,
                                                                          OUT_KEYWORD
    );

    /**
     * None of these is in JS_RESERVED_WORDS or AS_RESERVED_WORDS, so every identifier set keeps
     * them.
     */
    final static TokenSet AS_SPECIAL_WORDS = TokenSet.create(INT_KEYWORD, UINT_KEYWORD, GOTO_KEYWORD);
  }
}
