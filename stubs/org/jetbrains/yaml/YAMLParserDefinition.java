// Stand-in for the YAML plug-in's YAMLParserDefinition: the file's text is one token under the file node; the file reads
// its documents from the text (see psi.impl.YAMLFileImpl).
package org.jetbrains.yaml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;

public class YAMLParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType("YAML_FILE", YAMLLanguage.INSTANCE);
  public static final IElementType TEXT = new IElementType("YAML_TEXT", YAMLLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    // This stub's lexer gives the whole range as one TEXT token in a single state, unlike the
    // plug-in's lexer, which splits keys, scalars, indents and comments.
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private int myBufferEnd;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myStart = startOffset;
        myEnd = endOffset;
        myBufferEnd = endOffset;
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public @Nullable IElementType getTokenType() {
        return myStart < myEnd ? TEXT : null;
      }

      @Override
      public int getTokenStart() {
        return myStart;
      }

      @Override
      public int getTokenEnd() {
        return myEnd;
      }

      @Override
      public void advance() {
        myStart = myEnd;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myBufferEnd;
      }
    };
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    // Only the file node is built over that one token, while the plug-in's parser builds mappings,
    // sequences and key-value pairs.
    return (root, builder) -> {
      PsiBuilder.Marker marker = builder.mark();
      while (!builder.eof()) builder.advanceLexer();
      marker.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    // Here `#` comments are not comment tokens, unlike the plug-in, which reports YAML comments.
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    // This throws for any composite node, unlike the plug-in, which makes an element for each.
    throw new IllegalArgumentException("No composite elements in a YAML file: " + node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new YAMLFileImpl(viewProvider);
  }
}
