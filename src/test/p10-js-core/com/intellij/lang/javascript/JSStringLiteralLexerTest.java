/*
 * Runs JSStringLiteralLexer over double-quoted literals and keeps only the escape tokens, each
 * labelled valid, badUnicode or badChar with its text. Cases vary two flags: braced unicode
 * escapes allowed or not, and relaxed mode, where unknown or broken escapes give no token.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.tree.IElementType;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Escape sequences inside JavaScript string literals.
 */
class JSStringLiteralLexerTest {
  private static final IElementType VALID = StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
  private static final IElementType BAD_CHAR = StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
  private static final IElementType BAD_UNICODE = StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;

  /**
   * Plain text comes back as STRING_LITERAL and is skipped; any other unexpected type is recorded
   * by its toString, so it shows up in a failed comparison.
   */
  private static List<String> escapes(String literal, boolean bracedUnicode, boolean relaxed) {
    JSStringLiteralLexer lexer = new JSStringLiteralLexer('"', JSTokenTypes.STRING_LITERAL, null, true, bracedUnicode, relaxed);
    lexer.start(literal);
    List<String> result = new ArrayList<>();
    IElementType type;
    while ((type = lexer.getTokenType()) != null) {
      if (type != JSTokenTypes.STRING_LITERAL) {
        String kind = type == VALID ? "valid" : type == BAD_UNICODE ? "badUnicode" : type == BAD_CHAR ? "badChar" : type.toString();
        result.add(kind + ":" + lexer.getTokenText());
      }
      lexer.advance();
    }
    return result;
  }

  @Test
  void validEscapesAreTokens() {
    assertEquals(List.of("valid:\\n", "valid:\\u0041", "valid:\\x4F"), escapes("\"a\\nb\\u0041c\\x4F\"", false, false));
  }

  @Test
  void bracedUnicodeOnlyWhereAllowed() {
    assertEquals(List.of("valid:\\u{1F600}"), escapes("\"\\u{1F600}\"", true, false));
    // An underscore between the braced digits is still accepted.
    assertEquals(List.of("valid:\\u{1_F600}"), escapes("\"\\u{1_F600}\"", true, false));
    assertEquals(List.of("badUnicode:\\u{1F60"), escapes("\"\\u{1F600}\"", false, false));
    // An unclosed brace makes the escape bad, ending at the closing quote.
    assertEquals(List.of("badUnicode:\\u{12"), escapes("\"\\u{12\"", true, false));
  }

  @Test
  void brokenEscapes() {
    assertEquals(List.of("badUnicode:\\u12"), escapes("\"\\u12\"", false, false));
    // A non-hex G among four characters still yields one bad token covering all six characters.
    assertEquals(List.of("badUnicode:\\u12G4"), escapes("\"\\u12G4\"", false, false));
    assertEquals(List.of("badChar:\\q"), escapes("\"\\q\"", false, false));
  }

  @Test
  void relaxedModeKeepsUnknownEscapesInTheLiteral() {
    // In relaxed mode an unknown \q yields no escape token at all.
    assertEquals(List.of(), escapes("\"\\q\"", false, true));
    // a broken escape ends right after the backslash, which stays in the literal
    assertEquals(List.of(), escapes("\"\\xZZ\"", false, true));
    assertEquals(List.of(), escapes("\"\\u12G4\"", false, true));
    // Relaxed mode still reports well-formed escapes as valid.
    assertEquals(List.of("valid:\\x4F"), escapes("\"\\x4F\"", false, true));
  }
}
