// Stand-in for the host platform's LayeredLexer: lexes a text with a base lexer and hands each token of a registered type
// to that type's layer lexer, whose tokens take its place.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class LayeredLexer extends LexerBase {
  private final Lexer myBaseLexer;
  private final Map<IElementType, Lexer> myLayers = new HashMap<>();
  private @Nullable Lexer myCurrentLayer;

  public LayeredLexer(@NotNull Lexer baseLexer) {
    myBaseLexer = baseLexer;
  }

  public void registerLayer(@NotNull Lexer lexer, IElementType @NotNull ... types) {
    for (IElementType type : types) myLayers.put(type, lexer);
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBaseLexer.start(buffer, startOffset, endOffset, initialState);
    enterLayer();
  }

  /** Starts the layer of the base lexer's token, if it has one; a layer that gives no tokens passes on to the next base token. */
  private void enterLayer() {
    myCurrentLayer = null;
    for (IElementType type = myBaseLexer.getTokenType(); type != null; type = myBaseLexer.getTokenType()) {
      Lexer layer = myLayers.get(type);
      if (layer == null) return;
      layer.start(myBaseLexer.getBufferSequence(), myBaseLexer.getTokenStart(), myBaseLexer.getTokenEnd());
      if (layer.getTokenType() != null) {
        myCurrentLayer = layer;
        return;
      }
      myBaseLexer.advance();
    }
  }

  @Override
  public int getState() {
    return myBaseLexer.getState();
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myCurrentLayer != null ? myCurrentLayer.getTokenType() : myBaseLexer.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myCurrentLayer != null ? myCurrentLayer.getTokenStart() : myBaseLexer.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myCurrentLayer != null ? myCurrentLayer.getTokenEnd() : myBaseLexer.getTokenEnd();
  }

  @Override
  public void advance() {
    if (myCurrentLayer != null) {
      myCurrentLayer.advance();
      if (myCurrentLayer.getTokenType() != null) return;
    }
    myBaseLexer.advance();
    enterLayer();
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBaseLexer.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myBaseLexer.getBufferEnd();
  }
}
