// Stand-in for the host platform's LexerEditorHighlighter: an editor highlighter driven by a syntax highlighter's lexer.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lexes the whole text from setText again for each iterator and never uses the colour scheme,
 * unlike the platform's highlighter, which keeps its tokens up to date as the document changes.
 */
public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private EditorColorsScheme myScheme;
  private CharSequence myText = "";

  public LexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
    myHighlighter = highlighter;
    myScheme = scheme;
  }

  public @NotNull SyntaxHighlighter getSyntaxHighlighter() {
    return myHighlighter;
  }

  @Override
  public void setColorScheme(@NotNull EditorColorsScheme scheme) {
    myScheme = scheme;
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    myText = text;
  }

  /** Lexes the text with the syntax highlighter's lexer. */
  @Override
  public @NotNull HighlighterIterator createIterator(int startOffset) {
    return new TokenIterator(myHighlighter.getHighlightingLexer(), myText, startOffset);
  }

  /** The tokens of a text, standing on the one that holds the offset (past the last one at the text's end). */
  public static final class TokenIterator implements HighlighterIterator {
    private final List<int[]> myRanges = new ArrayList<>();
    private final List<IElementType> myTypes = new ArrayList<>();
    private int myIndex;

    public TokenIterator(@Nullable Lexer lexer, @NotNull CharSequence text, int startOffset) {
      if (lexer != null) {
        lexer.start(text);
        for (IElementType type; (type = lexer.getTokenType()) != null; lexer.advance()) {
          myRanges.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
          myTypes.add(type);
        }
      }
      while (myIndex < myRanges.size() && myRanges.get(myIndex)[1] <= startOffset) myIndex++;
    }

    @Override
    public IElementType getTokenType() {
      return myTypes.get(myIndex);
    }

    @Override
    public int getStart() {
      return myRanges.get(myIndex)[0];
    }

    @Override
    public int getEnd() {
      return myRanges.get(myIndex)[1];
    }

    @Override
    public void advance() {
      myIndex++;
    }

    @Override
    public void retreat() {
      myIndex--;
    }

    @Override
    public boolean atEnd() {
      return myIndex < 0 || myIndex >= myRanges.size();
    }
  }
}
