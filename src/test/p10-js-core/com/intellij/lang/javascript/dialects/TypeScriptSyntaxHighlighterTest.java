/*
 * Gets the registered highlighters for .ts and .tsx with no project or file and lists
 * "text=externalName" for each token, using its last key. Tokens with no keys are left out. The
 * key names must be TS.* ones, and getMappedKey turns JS_CLASS into TS_CLASS while leaving
 * JS_MODULE_NAME unchanged.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lang.javascript.highlighting.TypeScriptHighlighter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered highlighter factories of .ts and .tsx files paint each token of the dialect's lexer with a TS.* key.
 */
class TypeScriptSyntaxHighlighterTest {
  private static List<String> highlights(FileType fileType, String text) {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(fileType, null, null);
    Lexer lexer = highlighter.getHighlightingLexer();
    List<String> result = new ArrayList<>();
    for (lexer.start(text, 0, text.length(), 0); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      // Whitespace and the identifier A get no keys in the sample, so they are absent from the
      // expected list.
      if (keys.length > 0) result.add(lexer.getTokenText() + "=" + keys[keys.length - 1].getExternalName());
    }
    return result;
  }

  @Test
  void typeScriptTokensGetTypeScriptKeys() {
    // The expected order follows the text; the quoted 'a' is one string token, quotes included.
    assertEquals(List.of("interface=TS.KEYWORD", "{=TS.BRACES", "'a'=TS.STRING", ";=TS.SEMICOLON", "}=TS.BRACES",
                         "(=TS.PARENTHS", ")=TS.PARENTHS", "=>=TS.FUNCTION_ARROW", "1=TS.NUMBER", "// c=TS.LINE_COMMENT"),
                 highlights(TypeScriptFileType.INSTANCE, "interface A { 'a'; } () => 1 // c"));
  }

  @Test
  void tsxFactoryAndJavaScriptKeysMappedToTypeScript() {
    // Only the first and last entries are pinned, so the JSX tag's tokens in between may vary.
    List<String> tsx = highlights(TypeScriptJSXFileType.INSTANCE, "const a = <b/>;");
    assertEquals("const=TS.KEYWORD", tsx.get(0));
    assertEquals(";=TS.SEMICOLON", tsx.get(tsx.size() - 1));
    // A JavaScript class key is mapped to its TypeScript counterpart.
    assertEquals(TypeScriptHighlighter.TS_CLASS, new TypeScriptHighlighter(false).getMappedKey(JSHighlighter.JS_CLASS));
    // A key with no TypeScript counterpart comes back unchanged.
    assertEquals(JSHighlighter.JS_MODULE_NAME, new TypeScriptHighlighter(false).getMappedKey(JSHighlighter.JS_MODULE_NAME));
  }
}
