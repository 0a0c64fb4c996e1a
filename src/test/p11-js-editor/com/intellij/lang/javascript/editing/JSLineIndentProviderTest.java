/*
 * Finds the registered JavaScript line-indent provider and checks which languages it accepts and
 * how it maps tokens onto Java-like elements.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider.JavaLikeElement;
import host.Registry;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Indent: the registered line-indent provider takes JavaScript dialects but not ActionScript, and maps
 * JavaScript and JSX tokens onto the Java-like elements the shared indentation reads.
 */
class JSLineIndentProviderTest {
  @Test
  void registeredProviderMapsJavaScriptTokens() {
    // orElseThrow fails the test if no JSLineIndentProvider is registered; the first match is
    // used.
    JSLineIndentProvider provider = (JSLineIndentProvider)Registry.extensionList("com.intellij.lineIndentProvider").stream()
      .filter(JSLineIndentProvider.class::isInstance).findFirst().orElseThrow();

    assertTrue(provider.isSuitableForLanguage(JavascriptLanguage.INSTANCE));
    assertTrue(provider.isSuitableForLanguage(JavaScriptSupportLoader.TYPESCRIPT));
    // ECMA_SCRIPT_L4 is the dialect that must be refused.
    assertFalse(provider.isSuitableForLanguage(JavaScriptSupportLoader.ECMA_SCRIPT_L4));

    assertEquals(JavaLikeElement.BlockOpeningBrace, provider.mapType(JSTokenTypes.LBRACE));
    // JSX tags open and close blocks
    assertEquals(JavaLikeElement.BlockOpeningBrace, provider.mapType(JSTokenTypes.XML_START_TAG_START));
    // The end of an empty JSX tag, />, counts as a closing brace.
    assertEquals(JavaLikeElement.BlockClosingBrace, provider.mapType(JSTokenTypes.XML_EMPTY_TAG_END));
    assertEquals(JavaLikeElement.DocBlockStart, provider.mapType(JSDocTokenTypes.DOC_COMMENT_START));
    // null means the token has no Java-like role for indentation.
    assertNull(provider.mapType(JSTokenTypes.IDENTIFIER));
  }
}
