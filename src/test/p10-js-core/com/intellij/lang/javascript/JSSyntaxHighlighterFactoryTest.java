/*
 * Obtains highlighters from SyntaxHighlighterFactory for a language with or without a project and
 * file, runs each highlighter's own lexer over a sample, and maps each token's text to its last
 * attribute key. The ES6 highlighter's keys are compared with a plain JSHighlighter of the default
 * dialect, and the Flow factory is checked on a typed declaration.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.dialects.ECMA6SyntaxHighlighterFactory;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The factories registered for JavaScript, ECMAScript 6 and Flow JS give highlighters whose lexer and keys paint a small
 * text; the JavaScript factory takes the ES6 highlighter when the file's detected dialect is ES6.
 */
class JSSyntaxHighlighterFactoryTest {
  /**
   * Fresh folder per test, used as the HostProject base.
   */
  @TempDir
  Path dir;

  /**
   * Keys are stored by token text, so a repeated text keeps the key of its last occurrence. A
   * token with no keys maps to null, so get returns null both for unpainted tokens and for text
   * that never appears.
   */
  private static Map<String, TextAttributesKey> highlights(SyntaxHighlighter highlighter, String text) {
    Lexer lexer = highlighter.getHighlightingLexer();
    Map<String, TextAttributesKey> result = new LinkedHashMap<>();
    for (lexer.start(text, 0, text.length(), 0); lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      // The last element of the key array is what the assertions compare.
      result.put(lexer.getTokenText(), keys.length > 0 ? keys[keys.length - 1] : null);
    }
    return result;
  }

  private static SyntaxHighlighter highlighter(Language language, Project project, VirtualFile file) {
    return SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file);
  }

  @Test
  void javaScriptWithoutFileTakesEs6HighlighterOverJsxDefault() {
    String text = "let f = () => `t`; // c";
    // Even with no project and no file, the factory returns the ES6 highlighter.
    SyntaxHighlighter highlighter = highlighter(JavascriptLanguage.INSTANCE, null, null);
    assertInstanceOf(ECMA6SyntaxHighlighterFactory.ECMA6SyntaxHighlighter.class, highlighter);
    Map<String, TextAttributesKey> es6 = highlights(highlighter, text);
    assertEquals(JSHighlighter.JS_KEYWORD, es6.get("let"));
    assertEquals(JSHighlighter.FUNCTION_ARROW, es6.get("=>"));
    // "t" is the text inside the backticks; the ES6 highlighter paints it as a string.
    assertEquals(JSHighlighter.JS_STRING, es6.get("t"));
    // The whole line comment, including "//", is a single token.
    assertEquals(JSHighlighter.JS_LINE_COMMENT, es6.get("// c"));

    // the plain highlighter of the same dialect paints the arrow as an operator and leaves template text bare
    Map<String, TextAttributesKey> plain = highlights(new JSHighlighter(JSSyntaxHighlighterFactory.DEFAULT_HIGHLIGHTER_DIALECT, false), text);
    assertEquals(JSHighlighter.JS_OPERATION_SIGN, plain.get("=>"));
    assertNull(plain.get("t"));
  }

  @Test
  void javaScriptFileOfProjectTakesDetectedEs6Highlighter() {
    // An in-memory, empty a.js of the JavaScript file type, inside a project on the temp folder.
    SyntaxHighlighter highlighter = highlighter(JavascriptLanguage.INSTANCE, new HostProject(dir),
                                                new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, ""));
    assertInstanceOf(ECMA6SyntaxHighlighterFactory.ECMA6SyntaxHighlighter.class, highlighter);
    // FUNCTION_ARROW, not the operator key the plain highlighter gives, shows which highlighter
    // was chosen.
    assertEquals(JSHighlighter.FUNCTION_ARROW, highlights(highlighter, "x => 1").get("=>"));
  }

  @Test
  void flowFactoryPaintsFlowFileAsEs6() {
    // Flow language with no project or file; the type annotation ": number" is part of the sample.
    Map<String, TextAttributesKey> flow = highlights(highlighter(JavaScriptSupportLoader.FLOW_JS, null, null), "const a: number = 1;");
    assertEquals(JSHighlighter.JS_KEYWORD, flow.get("const"));
    assertEquals(JSHighlighter.JS_NUMBER, flow.get("1"));
    assertEquals(JSHighlighter.JS_SEMICOLON, flow.get(";"));
  }
}
