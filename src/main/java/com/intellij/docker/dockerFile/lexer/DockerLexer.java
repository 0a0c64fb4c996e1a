package com.intellij.docker.dockerFile.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a Dockerfile into tokens. A line starts with an instruction keyword (or a comment); its
 * arguments are words of plain symbols, quoted strings and variable references ($NAME, ${NAME}),
 * plus the brackets, commas, '=' and leading '--' that JSON forms, declarations and options use.
 * A backslash at the end of a line continues the instruction, so it is white space, not an EOL;
 * a comment line within a continued instruction is skipped with its line break. An indented line
 * that starts with no instruction keyword is taken as a continuation whose backslash is missing: its
 * line break is white space too (the missing-continuation inspection reports it).
 */
public class DockerLexer extends LexerBase {
  private static final int LINE_START = 0;
  private static final int ARGUMENTS = 1;
  private static final int DOUBLE_QUOTED = 2;
  private static final int SINGLE_QUOTED = 3;
  private static final int IN_BRACES = 4;
  private static final int AFTER_DOLLAR = 5;

  private CharSequence myBuffer = "";
  private int myEndOffset;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  // low 4 bits: the state; next 4 bits: the state a variable reference returns to
  private int myState;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEndOffset = endOffset;
    myTokenStart = myTokenEnd = startOffset;
    myState = initialState;
    myTokenType = null;
    advance();
  }

  @Override
  public int getState() {
    return myState;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEndOffset;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEndOffset) {
      myTokenType = null;
      return;
    }
    myTokenType = lex(myState & 0xF, myState >> 4);
  }

  private IElementType lex(int state, int returnState) {
    int pos = myTokenStart;
    char c = myBuffer.charAt(pos);
    if (c == '\n' || c == '\r') {
      myTokenEnd = pos + (c == '\r' && pos + 1 < myEndOffset && myBuffer.charAt(pos + 1) == '\n' ? 2 : 1);
      if (state == ARGUMENTS && isIndentedArgumentLine(myTokenEnd)) return TokenType.WHITE_SPACE;
      myState = LINE_START;
      return DockerTokenTypes.EOL;
    }
    int continuationEnd = continuationEnd(pos);
    if (continuationEnd > 0 && state != LINE_START) {
      myTokenEnd = continuationEnd;
      return TokenType.WHITE_SPACE;
    }
    switch (state) {
      case LINE_START -> {
        if (isBlank(c)) return whiteSpace(pos);
        if (c == '#') {
          myTokenEnd = skipToLineEnd(pos);
          return DockerTokenTypes.COMMENT;
        }
        int end = pos;
        while (end < myEndOffset && Character.isLetter(myBuffer.charAt(end))) end++;
        IElementType keyword = end > pos ? keyword(myBuffer.subSequence(pos, end).toString()) : null;
        if (keyword != null) {
          myTokenEnd = end;
          // ONBUILD takes another instruction, so a keyword is expected again after it
          myState = keyword == DockerTokenTypes.ONBUILD ? LINE_START : ARGUMENTS;
          return keyword;
        }
        myState = ARGUMENTS;
        return lex(ARGUMENTS, 0);
      }
      case ARGUMENTS -> {
        if (isBlank(c)) return whiteSpace(pos);
        if (c == '#' && onlyBlanksBefore(pos)) {
          // a comment line inside a continued instruction is dropped with its line break, so the
          // instruction goes on
          int end = skipToLineEnd(pos);
          myTokenEnd = end < myEndOffset ? end + (myBuffer.charAt(end) == '\r' && end + 1 < myEndOffset && myBuffer.charAt(end + 1) == '\n' ? 2 : 1) : end;
          return DockerTokenTypes.COMMENT;
        }
        return argumentToken(pos, c, ARGUMENTS);
      }
      case DOUBLE_QUOTED -> {
        if (c == '"') return single(DockerTokenTypes.QUOTE, ARGUMENTS);
        if (c == '$') return single(DockerTokenTypes.DOLLAR, AFTER_DOLLAR | DOUBLE_QUOTED << 4);
        int end = pos;
        while (end < myEndOffset) {
          char ch = myBuffer.charAt(end);
          if (ch == '"' || ch == '$' || ch == '\n' || ch == '\r' || continuationEnd(end) > 0) break;
          end += ch == '\\' && end + 1 < myEndOffset ? 2 : 1;
        }
        myTokenEnd = Math.min(end, myEndOffset);
        return DockerTokenTypes.STRING_CONTENT;
      }
      case SINGLE_QUOTED -> {
        if (c == '\'') return single(DockerTokenTypes.QUOTE, ARGUMENTS);
        int end = pos;
        while (end < myEndOffset && "'\n\r".indexOf(myBuffer.charAt(end)) < 0 && continuationEnd(end) < 0) end++;
        myTokenEnd = end;
        return DockerTokenTypes.STRING_CONTENT;
      }
      case AFTER_DOLLAR -> {
        if (c == '{') return single(DockerTokenTypes.LBRACE, IN_BRACES | returnState << 4);
        myState = returnState;
        if (isNameChar(c)) {
          int end = pos;
          while (end < myEndOffset && isNameChar(myBuffer.charAt(end))) end++;
          myTokenEnd = end;
          return DockerTokenTypes.REGULAR_SYMBOL;
        }
        return lex(returnState, 0);
      }
      case IN_BRACES -> {
        if (c == '}') return single(DockerTokenTypes.RBRACE, returnState);
        int end = pos;
        if (isNameChar(c)) {
          while (end < myEndOffset && isNameChar(myBuffer.charAt(end))) end++;
        }
        else {
          // a modifier such as ":-default"
          while (end < myEndOffset && "}\n\r".indexOf(myBuffer.charAt(end)) < 0) end++;
        }
        myTokenEnd = end;
        return DockerTokenTypes.REGULAR_SYMBOL;
      }
      default -> throw new IllegalStateException("Unknown lexer state " + myState);
    }
  }

  private IElementType argumentToken(int pos, char c, int state) {
    switch (c) {
      case '"': return single(DockerTokenTypes.QUOTE, DOUBLE_QUOTED);
      case '\'': return single(DockerTokenTypes.QUOTE, SINGLE_QUOTED);
      case '$': return single(DockerTokenTypes.DOLLAR, AFTER_DOLLAR | state << 4);
      case '[': return single(DockerTokenTypes.LBRACKET, state);
      case ']': return single(DockerTokenTypes.RBRACKET, state);
      case ',': return single(DockerTokenTypes.COMMA, state);
      case '=': return single(DockerTokenTypes.EQ, state);
    }
    if (c == '-' && pos + 1 < myEndOffset && myBuffer.charAt(pos + 1) == '-' && (pos == 0 || isBlank(myBuffer.charAt(pos - 1)))) {
      myTokenEnd = pos + 2;
      return DockerTokenTypes.DASHDASH;
    }
    int end = pos;
    while (end < myEndOffset) {
      char ch = myBuffer.charAt(end);
      if (isBlank(ch) || "\n\r\"'$[],=".indexOf(ch) >= 0 || continuationEnd(end) > 0) break;
      // a backslash escapes the next character
      end += ch == '\\' && end + 1 < myEndOffset ? 2 : 1;
    }
    myTokenEnd = Math.min(end, myEndOffset);
    return DockerTokenTypes.REGULAR_SYMBOL;
  }

  private IElementType single(IElementType type, int nextState) {
    myTokenEnd = myTokenStart + 1;
    myState = nextState;
    return type;
  }

  private IElementType whiteSpace(int pos) {
    int end = pos;
    while (end < myEndOffset && isBlank(myBuffer.charAt(end))) end++;
    myTokenEnd = end;
    return TokenType.WHITE_SPACE;
  }

  /**
   * The end of a line continuation (a backslash, blanks and the line break) starting at pos, or -1.
   */
  private int continuationEnd(int pos) {
    if (myBuffer.charAt(pos) != '\\') return -1;
    int end = pos + 1;
    while (end < myEndOffset && isBlank(myBuffer.charAt(end))) end++;
    if (end >= myEndOffset) return end;
    char c = myBuffer.charAt(end);
    if (c == '\r' && end + 1 < myEndOffset && myBuffer.charAt(end + 1) == '\n') return end + 2;
    return c == '\n' || c == '\r' ? end + 1 : -1;
  }

  private boolean onlyBlanksBefore(int pos) {
    for (int i = pos - 1; i >= 0; i--) {
      char c = myBuffer.charAt(i);
      if (c == '\n' || c == '\r') return true;
      if (!isBlank(c)) return false;
    }
    return true;
  }

  private boolean isIndentedArgumentLine(int lineStart) {
    int pos = lineStart;
    while (pos < myEndOffset && isBlank(myBuffer.charAt(pos))) pos++;
    if (pos == lineStart || pos >= myEndOffset || "#\n\r".indexOf(myBuffer.charAt(pos)) >= 0) return false;
    int end = pos;
    while (end < myEndOffset && Character.isLetter(myBuffer.charAt(end))) end++;
    return end == pos || keyword(myBuffer.subSequence(pos, end).toString()) == null;
  }

  private int skipToLineEnd(int pos) {
    int end = pos;
    while (end < myEndOffset && myBuffer.charAt(end) != '\n' && myBuffer.charAt(end) != '\r') end++;
    return end;
  }

  private static @Nullable IElementType keyword(@NotNull String word) {
    String upper = word.toUpperCase(Locale.ROOT);
    for (IElementType type : DockerTokenTypeSets.COMMANDS.getTypes()) {
      if (type.toString().equals(upper)) return type;
    }
    return null;
  }

  private static boolean isBlank(char c) {
    return c == ' ' || c == '\t';
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
