/*
 * Checks the fixed DialectOptionHolder constants for their language features and their JSX and
 * JavaScript flags. It also checks that a holder made from a name builds its lexer only when
 * asked.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Language features and JSX/JavaScript flags of each dialect.
 */
class DialectOptionHolderTest {
  @Test
  void typeScriptHasTypesAndGenericsButNoXml() {
    DialectOptionHolder ts = DialectOptionHolder.TS;
    assertTrue(ts.hasFeature(JSLanguageFeature.GENERICS));
    assertTrue(ts.hasFeature(JSLanguageFeature.TYPES));
    assertTrue(ts.hasFeature(JSLanguageFeature.BIG_INT));
    assertFalse(ts.hasFeature(JSLanguageFeature.E4X));
    // TypeScript is expected to lack the optional-chaining feature here, as Flow is below.
    assertFalse(ts.hasFeature(JSLanguageFeature.OPTIONAL_CHAINING_OPERATOR));
    assertFalse(ts.isJSX());
    assertTrue(DialectOptionHolder.TSX.isJSX());
    assertFalse(ts.isJavaScript());
  }

  @Test
  void nashornIsEcma6WithoutModulesOrClasses() {
    DialectOptionHolder nashorn = DialectOptionHolder.NASHORN;
    assertTrue(nashorn.isECMA6);
    assertTrue(nashorn.hasFeature(JSLanguageFeature.LET_DEFINITIONS));
    assertTrue(nashorn.hasFeature(JSLanguageFeature.FOR_EACH));
    assertFalse(nashorn.hasFeature(JSLanguageFeature.CLASSES));
    assertFalse(nashorn.hasFeature(JSLanguageFeature.IMPORT_DECLARATIONS));
    assertFalse(nashorn.hasFeature(JSLanguageFeature.YIELD_GENERATORS));
  }

  @Test
  void flowGetsProposalsButNoBigIntAndIsJsx() {
    DialectOptionHolder flow = DialectOptionHolder.FLOW;
    assertTrue(flow.isJSX());
    assertTrue(flow.hasFeature(JSLanguageFeature.PRIVATE_SHARP_SYNTAX));
    assertTrue(flow.hasFeature(JSLanguageFeature.GENERICS));
    assertFalse(flow.hasFeature(JSLanguageFeature.BIG_INT));
    assertFalse(flow.hasFeature(JSLanguageFeature.OPTIONAL_CHAINING_OPERATOR));
  }

  @Test
  void versionFlagsChainDownward() {
    DialectOptionHolder js18 = DialectOptionHolder.JS_1_8;
    assertTrue(js18.hasFeature(JSLanguageFeature.LET_SCOPE));
    assertTrue(js18.hasFeature(JSLanguageFeature.E4X));
    // JS_1_8 has the E4X standard, while JS_WITH_JSX has the E4X feature but not the standard, so
    // the feature and the standard are separate checks.
    assertTrue(js18.hasE4XStandard());
    assertFalse(DialectOptionHolder.JS_WITH_JSX.hasE4XStandard());
    assertTrue(DialectOptionHolder.JS_WITH_JSX.hasFeature(JSLanguageFeature.E4X));
    assertFalse(DialectOptionHolder.JS_1_5.hasFeature(JSLanguageFeature.LET_DEFINITIONS));
  }

  @Test
  void javaScriptIsDecidedByIdentity() {
    // OTHER and ECMA_4 are not JavaScript, yet a new holder named OTHER is, so the answer depends
    // on which instance is asked, not on its name.
    assertFalse(DialectOptionHolder.OTHER.isJavaScript());
    assertFalse(DialectOptionHolder.ECMA_4.isJavaScript());
    assertTrue(new DialectOptionHolder("OTHER").isJavaScript());
    assertTrue(DialectOptionHolder.JS_WITHOUT_JSX.isJavaScript());
    assertFalse(DialectOptionHolder.JS_WITHOUT_JSX.isJSX());
  }

  @Test
  void missingLexerClassFailsOnlyWhenALexerIsAsked() {
    // A holder whose name has no lexer class still answers feature queries, and ACCESSORS is on
    // for it.
    DialectOptionHolder holder = new DialectOptionHolder("NO_SUCH_DIALECT");
    assertTrue(holder.hasFeature(JSLanguageFeature.ACCESSORS));
    // The failed class lookup comes out as a RuntimeException whose cause is the
    // ClassNotFoundException.
    RuntimeException e = assertThrows(RuntimeException.class, () -> holder.createLexer(false, false));
    assertInstanceOf(ClassNotFoundException.class, e.getCause());
  }
}
