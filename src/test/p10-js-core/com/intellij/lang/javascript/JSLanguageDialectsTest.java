/*
 * Asserts that each dialect file type reports its language, default extension and description, and
 * that each dialect language returns its DialectOptionHolder constant. It also checks that
 * isAtLeast follows chains of base languages.
 */
package com.intellij.lang.javascript;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Dialect languages and their file types.
 */
class JSLanguageDialectsTest {
  @Test
  void fileTypesNameTheirDialects() {
    assertSame(JavaScriptSupportLoader.TYPESCRIPT, TypeScriptFileType.INSTANCE.getLanguage());
    assertEquals("ts", TypeScriptFileType.INSTANCE.getDefaultExtension());
    assertEquals("TypeScript", TypeScriptFileType.INSTANCE.getDescription());
    assertSame(JavaScriptSupportLoader.TYPESCRIPT_JSX, TypeScriptJSXFileType.INSTANCE.getLanguage());
    assertEquals("tsx", TypeScriptJSXFileType.INSTANCE.getDefaultExtension());
    assertSame(JavaScriptSupportLoader.FLOW_JS, FlowJSFileType.INSTANCE.getLanguage());
    // The default extension "js.flow" holds a dot, unlike "ts" and "tsx".
    assertEquals("js.flow", FlowJSFileType.INSTANCE.getDefaultExtension());
    // Round trip: the language's associated file type is the same singleton whose language was
    // checked above.
    assertSame(TypeScriptFileType.INSTANCE, JavaScriptSupportLoader.TYPESCRIPT.getAssociatedFileType());
  }

  @Test
  void dialectsCarryTheirOptionHolders() {
    assertSame(DialectOptionHolder.TS, JavaScriptSupportLoader.TYPESCRIPT.getOptionHolder());
    assertSame(DialectOptionHolder.TSX, JavaScriptSupportLoader.TYPESCRIPT_JSX.getOptionHolder());
    assertSame(DialectOptionHolder.FLOW, JavaScriptSupportLoader.FLOW_JS.getOptionHolder());
    // ECMA_SCRIPT_6 carries JS_WITH_JSX, not a holder of its own name.
    assertSame(DialectOptionHolder.JS_WITH_JSX, JavaScriptSupportLoader.ECMA_SCRIPT_6.getOptionHolder());
  }

  @Test
  void isAtLeastFollowsBaseLanguages() {
    assertTrue(JavaScriptSupportLoader.FLOW_JS.isAtLeast(JavaScriptSupportLoader.ECMA_SCRIPT_6));
    // isAtLeast is reflexive: a language counts as at least itself.
    assertTrue(JavaScriptSupportLoader.FLOW_JS.isAtLeast(JavaScriptSupportLoader.FLOW_JS));
    // The relation runs one way: ES6 is not at least Flow, though Flow is at least ES6.
    assertFalse(JavaScriptSupportLoader.ECMA_SCRIPT_6.isAtLeast(JavaScriptSupportLoader.FLOW_JS));
    assertTrue(JavaScriptSupportLoader.TYPESCRIPT_JSX.isAtLeast(JavaScriptSupportLoader.TYPESCRIPT));
    // TypeScript JSX reaches ES6 through TypeScript, so the check follows more than one level of
    // base language.
    assertTrue(JavaScriptSupportLoader.TYPESCRIPT_JSX.isAtLeast(JavaScriptSupportLoader.ECMA_SCRIPT_6));
    assertTrue(JavaScriptSupportLoader.TYPESCRIPT.isAtLeast(JavaScriptSupportLoader.ECMA_SCRIPT_6));
    // The chain reaches the plain JavascriptLanguage instance.
    assertTrue(JavaScriptSupportLoader.TYPESCRIPT.isAtLeast(JavascriptLanguage.INSTANCE));
  }
}
