// Stand-in for the host platform's HtmlHighlightingLexer: gives the tokens of a markup lexer, and for token types with a
// registered handler (e.g. EL regions) the tokens of an embedded lexer over that token's text instead.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class HtmlHighlightingLexer extends LexerBase {
  private final Lexer myDelegate;
  private final Map<IElementType, TokenHandler> myHandlers = new HashMap<>();
  private Lexer myEmbedded;
  protected Lexer elLexer;

  public HtmlHighlightingLexer(@NotNull Lexer delegate) {
    myDelegate = delegate;
  }

  public @NotNull Lexer getDelegate() {
    return myDelegate;
  }

  protected void registerHandler(@NotNull IElementType elementType, @NotNull TokenHandler handler) {
    myHandlers.put(elementType, handler);
  }

  protected boolean isValidAttributeValueTokenType(IElementType tokenType) {
    return tokenType == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN ||
           tokenType == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER ||
           tokenType == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER;
  }

  /** The lexer for an EL region; by default the one given. */
  protected Lexer createELLexer(Lexer newLexer) {
    return newLexer;
  }

  /** Lexes the delegate's current token with the given lexer, whose tokens are given until it runs out. */
  protected void embed(@Nullable Lexer lexer) {
    if (lexer == null) return;
    lexer.start(myDelegate.getBufferSequence(), myDelegate.getTokenStart(), myDelegate.getTokenEnd(), 0);
    if (lexer.getTokenType() != null) myEmbedded = lexer;
  }

  private void handleToken() {
    IElementType type = myDelegate.getTokenType();
    TokenHandler handler = type == null ? null : myHandlers.get(type);
    if (handler != null) handler.handleElement(this);
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myEmbedded = null;
    myDelegate.start(buffer, startOffset, endOffset, initialState);
    handleToken();
  }

  @Override
  public int getState() {
    return myDelegate.getState();
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myEmbedded != null ? myEmbedded.getTokenType() : myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myEmbedded != null ? myEmbedded.getTokenStart() : myDelegate.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myEmbedded != null ? myEmbedded.getTokenEnd() : myDelegate.getTokenEnd();
  }

  @Override
  public void advance() {
    if (myEmbedded != null) {
      myEmbedded.advance();
      if (myEmbedded.getTokenType() != null) return;
      myEmbedded = null;
    }
    myDelegate.advance();
    handleToken();
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myDelegate.getBufferEnd();
  }

  /** Called for a token of the type it is registered for. */
  public interface TokenHandler {
    void handleElement(@NotNull Lexer lexer);
  }

  /** Lexes an EL region with the EL lexer (see createELLexer). */
  public static class ElEmbeddmentHandler implements TokenHandler {
    private final HtmlHighlightingLexer myLexer;

    public ElEmbeddmentHandler(@NotNull HtmlHighlightingLexer lexer) {
      myLexer = lexer;
    }

    @Override
    public void handleElement(@NotNull Lexer lexer) {
      myLexer.embed(myLexer.createELLexer(null));
    }
  }
}
