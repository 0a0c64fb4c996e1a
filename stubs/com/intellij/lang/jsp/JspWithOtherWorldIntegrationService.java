// Stand-in for the JSP plug-in's JspWithOtherWorldIntegrationService: the Java side of JSP. There is no Java plug-in
// here, so its Java lexer is a plain one: runs of white space, of identifier characters, and single other characters.
package com.intellij.lang.jsp;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JspWithOtherWorldIntegrationService {
  public static final IElementType JAVA_WORD = new IElementType("JAVA_WORD", Language.ANY);
  public static final IElementType JAVA_SYMBOL = new IElementType("JAVA_SYMBOL", Language.ANY);
  private static final JspWithOtherWorldIntegrationService ourInstance = new JspWithOtherWorldIntegrationService();

  public static @NotNull JspWithOtherWorldIntegrationService getInstance() {
    return ourInstance;
  }

  public @NotNull Lexer createJavaLexer() {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myEnd;
      private int myStart;
      private int myTokenEnd;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myEnd = endOffset;
        myTokenEnd = startOffset;
        advance();
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public @Nullable IElementType getTokenType() {
        if (myStart >= myEnd) return null;
        char c = myBuffer.charAt(myStart);
        return Character.isWhitespace(c) ? TokenType.WHITE_SPACE : Character.isJavaIdentifierPart(c) ? JAVA_WORD : JAVA_SYMBOL;
      }

      @Override
      public int getTokenStart() {
        return myStart;
      }

      @Override
      public int getTokenEnd() {
        return myTokenEnd;
      }

      @Override
      public void advance() {
        myStart = myTokenEnd;
        if (myStart >= myEnd) return;
        char first = myBuffer.charAt(myStart);
        int i = myStart + 1;
        if (Character.isWhitespace(first)) {
          while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
        }
        else if (Character.isJavaIdentifierPart(first)) {
          while (i < myEnd && Character.isJavaIdentifierPart(myBuffer.charAt(i))) i++;
        }
        myTokenEnd = i;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return myBuffer;
      }

      @Override
      public int getBufferEnd() {
        return myEnd;
      }
    };
  }
}
