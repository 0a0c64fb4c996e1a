/*
 * Computes the indent of a new line in JavaScript-family languages by reusing the generic
 * brace-based logic of JavaLikeLangLineIndentProvider. It excludes the ECMA4 dialect used for
 * ActionScript. The base class scans the tokens around the caret and asks mapType what each one
 * means. The static table here answers by translating lexer token types into the base class's
 * syntax elements.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.impl.source.codeStyle.SemanticEditorPosition;
import com.intellij.psi.impl.source.codeStyle.lineIndent.JavaLikeLangLineIndentProvider;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class JSLineIndentProvider extends JavaLikeLangLineIndentProvider {
  /**
   * Filled once in the static initializer and only read afterwards, through mapType.
   */
  private static final HashMap<IElementType, SemanticEditorPosition.SyntaxElement> SYNTAX_MAP = new HashMap<>();

  @Override
  public boolean isSuitableForLanguage(@NotNull Language language) {
    // isKindOf also accepts dialects derived from JavaScript, so the ECMA4 check is what leaves
    // that dialect out.
    return language.isKindOf(JavascriptLanguage.INSTANCE) && !isActionScript(language);
  }

  private static boolean isActionScript(@NotNull Language language) {
    return language instanceof JSLanguageDialect dialect &&
           dialect.getOptionHolder().isECMA4;
  }

  @Override
  protected SemanticEditorPosition.SyntaxElement mapType(@NotNull IElementType tokenType) {
    // Returns null for any token not in the table, which the base logic then treats as having no
    // special meaning.
    return SYNTAX_MAP.get(tokenType);
  }

  static {
    SYNTAX_MAP.put(JSTokenTypes.WHITE_SPACE, JavaLikeElement.Whitespace);
    SYNTAX_MAP.put(JSTokenTypes.SEMICOLON, JavaLikeElement.Semicolon);
    SYNTAX_MAP.put(JSTokenTypes.LBRACE, JavaLikeElement.BlockOpeningBrace);
    SYNTAX_MAP.put(JSTokenTypes.RBRACE, JavaLikeElement.BlockClosingBrace);
    // Braces around embedded JSX expressions count as block braces, so their contents indent like
    // a block.
    SYNTAX_MAP.put(JSTokenTypes.XML_LBRACE, JavaLikeElement.BlockOpeningBrace);
    SYNTAX_MAP.put(JSTokenTypes.XML_RBRACE, JavaLikeElement.BlockClosingBrace);
    // A JSX opening tag opens a block and a closing or self-closing tag end closes it, so tag
    // children are indented one level deeper.
    SYNTAX_MAP.put(JSTokenTypes.XML_START_TAG_START, JavaLikeElement.BlockOpeningBrace);
    SYNTAX_MAP.put(JSTokenTypes.XML_END_TAG_START, JavaLikeElement.BlockClosingBrace);
    SYNTAX_MAP.put(JSTokenTypes.XML_EMPTY_TAG_END, JavaLikeElement.BlockClosingBrace);
    SYNTAX_MAP.put(JSTokenTypes.LBRACKET, JavaLikeElement.ArrayOpeningBracket);
    SYNTAX_MAP.put(JSTokenTypes.RBRACKET, JavaLikeElement.ArrayClosingBracket);
    SYNTAX_MAP.put(JSTokenTypes.LPAR, JavaLikeElement.LeftParenthesis);
    SYNTAX_MAP.put(JSTokenTypes.RPAR, JavaLikeElement.RightParenthesis);
    SYNTAX_MAP.put(JSTokenTypes.COLON, JavaLikeElement.Colon);
    // Case and default are mapped so the base logic can indent switch branches.
    SYNTAX_MAP.put(JSTokenTypes.CASE_KEYWORD, JavaLikeElement.SwitchCase);
    SYNTAX_MAP.put(JSTokenTypes.DEFAULT_KEYWORD, JavaLikeElement.SwitchDefault);
    SYNTAX_MAP.put(JSTokenTypes.IF_KEYWORD, JavaLikeElement.IfKeyword);
    SYNTAX_MAP.put(JSTokenTypes.ELSE_KEYWORD, JavaLikeElement.ElseKeyword);
    SYNTAX_MAP.put(JSTokenTypes.FOR_KEYWORD, JavaLikeElement.ForKeyword);
    SYNTAX_MAP.put(JSTokenTypes.DO_KEYWORD, JavaLikeElement.DoKeyword);
    // Comments and JSDoc markers are mapped so the base logic can recognise positions inside or
    // after them.
    SYNTAX_MAP.put(JSTokenTypes.C_STYLE_COMMENT, JavaLikeElement.BlockComment);
    SYNTAX_MAP.put(JSDocTokenTypes.DOC_COMMENT_END, JavaLikeElement.DocBlockEnd);
    SYNTAX_MAP.put(JSDocTokenTypes.DOC_COMMENT_START, JavaLikeElement.DocBlockStart);
    SYNTAX_MAP.put(JSTokenTypes.COMMA, JavaLikeElement.Comma);
    SYNTAX_MAP.put(JSTokenTypes.END_OF_LINE_COMMENT, JavaLikeElement.LineComment);
  }
}
