/*
 * Tokenizes .http request files eagerly. reset scans the whole range line by line into three
 * parallel lists of token types, starts and ends, and advance then hands them out one at a time.
 * Scanning follows a mode: the request line comes first, then headers, then the body after a blank
 * line or an input or output command, and back to the top at a "###" separator. Multipart
 * boundaries, message separation and form bodies add further state, taken from the request line
 * and the Content-Type header. The lexeme manager is asked whether the first word is a method, and
 * it is reset at each separator.
 */
package com.intellij.httpClient.http.request.lexer;

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;

/**
 * The scanner of .http files. The format is line based: a request line (method, URL, version),
 * header lines, a blank line and the body, requests parted by "###" lines; "@name = value" lines
 * declare file variables and "{{...}}" stands for a variable in URLs, headers and paths. Body
 * text is one token a line, since variables in it are found later in its text.
 * <p>
 * The whole range is scanned on {@link #reset}; every token boundary restarts in state 0.
 */
public class _HttpRequestFileLexer implements FlexLexer {
  /**
   * TOP expects a request line, a comment or a file variable. HEADERS and PART_HEADERS read the
   * header lines of the request or of a multipart part. BODY reads body lines until the next
   * separator.
   */
  private enum Mode { TOP, HEADERS, BODY, PART_HEADERS }

  private final HttpClientExtensionLexemesManager myManager;

  private CharSequence myBuffer = "";
  private int myEnd;
  /**
   * These lists hold one entry per token and always have the same length, because add appends to
   * all three together; advance walks them with myIndex.
   */
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Integer> myEnds = new ArrayList<>();
  private int myIndex;
  private int myTokenStart;
  private int myTokenEnd;
  /**
   * Set during scanning to the word shown to the lexeme manager, and by advance to the current
   * token's text.
   */
  private CharSequence myText = "";

  private Mode myMode;
  /**
   * The multipart boundary from the latest Content-Type header, without quotes. It is null when
   * there is none and is cleared at each separator.
   */
  private String myBoundary;
  /** Whether the current request's body is a list of messages parted by "===" lines (WebSocket, GraphQL). */
  private boolean myMessagesSeparated;
  /** Whether the current request's body is application/x-www-form-urlencoded parameters, scanned as a query's. */
  private boolean myFormBody;

  public _HttpRequestFileLexer(@NotNull HttpClientExtensionLexemesManager manager) {
    myManager = manager;
  }

  /**
   * The text the lexeme manager is asked about (a method or scheme candidate) or the last token.
   */
  public CharSequence yytext() {
    return myText;
  }

  /**
   * Ignored, because tokens come from the list built on reset.
   */
  @Override
  public void yybegin(int state) {
  }

  @Override
  public int yystate() {
    return 0;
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
  public IElementType advance() {
    // Past the last token, start and end both sit at the range end and null signals the end of
    // input.
    if (myIndex >= myTypes.size()) {
      myTokenStart = myTokenEnd = myEnd;
      return null;
    }
    myTokenStart = myStarts.get(myIndex);
    myTokenEnd = myEnds.get(myIndex);
    myText = myBuffer.subSequence(myTokenStart, myTokenEnd);
    // myIndex moves on only after the token is read, so each call returns the next list entry
    // exactly once.
    return myTypes.get(myIndex++);
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myEnd = end;
    myTypes.clear();
    myStarts.clear();
    myEnds.clear();
    myIndex = 0;
    // Before the first advance, the token range is empty at the range start.
    myTokenStart = myTokenEnd = start;
    myMode = Mode.TOP;
    myBoundary = null;
    myManager.reset();
    scan(start, end);
  }

  private void add(IElementType type, int start, int end) {
    // Empty ranges are dropped, so callers may add white space between two equal positions without
    // producing a token.
    if (end <= start) return;
    int last = myTypes.size() - 1;
    // neighbouring white space joins into one token
    if (last >= 0 && myEnds.get(last) == start && myTypes.get(last) == type && type == TokenType.WHITE_SPACE) {
      myEnds.set(last, end);
      return;
    }
    myTypes.add(type);
    myStarts.add(start);
    myEnds.add(end);
  }

  private void scan(int start, int end) {
    int pos = start;
    while (pos < end) {
      int lineEnd = lineEnd(pos);
      pos = scanLine(pos, lineEnd);
      // Each line is scanned without its '\n', which then becomes a one-character white space
      // token. If scanLine went past the line because a script closed on a later line, pos already
      // sits on that later line's end. The next pass then scans the empty remainder as a blank
      // line and adds the break.
      if (pos < end && pos == lineEnd && myBuffer.charAt(pos) == '\n') {
        add(TokenType.WHITE_SPACE, pos, pos + 1);
        pos++;
      }
    }
  }

  /**
   * Uses myEnd, the end of the reset range, so a line never runs past it.
   */
  private int lineEnd(int pos) {
    int i = pos;
    while (i < myEnd && myBuffer.charAt(i) != '\n') i++;
    return i;
  }

  /**
   * Checked against end, so a prefix that would cross the line end or the range end never matches.
   */
  private boolean startsWith(int pos, int end, String prefix) {
    if (pos + prefix.length() > end) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(pos + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  /**
   * '\r' counts as a space, so CRLF line ends leave no stray text on a line.
   */
  private int skipSpaces(int pos, int end) {
    while (pos < end && (myBuffer.charAt(pos) == ' ' || myBuffer.charAt(pos) == '\t' || myBuffer.charAt(pos) == '\r')) pos++;
    return pos;
  }

  private boolean isBlank(int pos, int end) {
    return skipSpaces(pos, end) == end;
  }

  /**
   * Scans one line (without its line break) and returns where scanning stopped: the line end, or
   * further when a script runs over several lines.
   */
  private int scanLine(int pos, int end) {
    // A blank line ends a header block. After it the body starts, both for the request and for a
    // multipart part.
    if (isBlank(pos, end)) {
      add(TokenType.WHITE_SPACE, pos, end);
      if (myMode == Mode.HEADERS || myMode == Mode.PART_HEADERS) myMode = Mode.BODY;
      return end;
    }
    int first = skipSpaces(pos, end);
    // A separator line ends the request wherever it appears, even inside a body, and it drops the
    // boundary and the manager's state.
    if (startsWith(first, end, "###")) {
      add(TokenType.WHITE_SPACE, pos, first);
      add(REQUEST_SEPARATOR, first, end);
      myMode = Mode.TOP;
      myBoundary = null;
      myManager.reset();
      return end;
    }
    switch (myMode) {
      case TOP:
        return scanTopLine(pos, first, end);
      case HEADERS:
      case PART_HEADERS:
        // Comments are allowed among headers and keep the header mode.
        if (isComment(first, end)) {
          add(TokenType.WHITE_SPACE, pos, first);
          add(LINE_COMMENT, first, end);
          return end;
        }
        // A body can start without a blank line when a line in a header block begins with '<' or
        // '>', that is, an input file or a response handler.
        if (isBodyCommand(first, end)) {
          myMode = Mode.BODY;
          return scanBodyLine(pos, first, end);
        }
        return scanHeaderLine(pos, end);
      default:
        return scanBodyLine(pos, first, end);
    }
  }

  private boolean isComment(int first, int end) {
    return startsWith(first, end, "#") || startsWith(first, end, "//");
  }

  private boolean isBodyCommand(int first, int end) {
    return startsWith(first, end, "<") || startsWith(first, end, ">");
  }

  private int scanTopLine(int pos, int first, int end) {
    add(TokenType.WHITE_SPACE, pos, first);
    if (isComment(first, end)) {
      // "# @name login", "// @no-redirect": a tag of the doc comment of the next request
      int afterSign = skipSpaces(first + (myBuffer.charAt(first) == '#' ? 1 : 2), end);
      // The sign is one character for '#' and two for "//". For example, "# @name x" gives a tag
      // line and "# x" gives a comment. Trailing white space is split off into its own token.
      add(startsWith(afterSign, end, "@") ? HttpDocCommentElementTypes.TAG_LINE : LINE_COMMENT, first, trimEnd(first, end));
      add(TokenType.WHITE_SPACE, trimEnd(first, end), end);
      return end;
    }
    // File variables are lexed only when the manager allows them. Otherwise an '@' line falls
    // through to the request-line scan.
    if (startsWith(first, end, "@") && myManager.isFileVariablesAvailable()) {
      scanFileVariable(first, end);
      return end;
    }
    // An input file or script that comes before any request line; the mode stays TOP.
    if (startsWith(first, end, "<")) {
      add(INPUT_SIGN, first, first + 1);
      return scanScriptOrPath(first + 1, end, INPUT_FILE_PATH);
    }
    // Any other line is a request line, and the lines after it are read as headers.
    scanRequestLine(first, end);
    myMode = Mode.HEADERS;
    return end;
  }

  private void scanFileVariable(int pos, int end) {
    add(FILE_VARIABLE_BEGIN, pos, pos + 1);
    int nameEnd = pos + 1;
    while (nameEnd < end && !Character.isWhitespace(myBuffer.charAt(nameEnd)) && myBuffer.charAt(nameEnd) != '=') nameEnd++;
    add(IDENTIFIER, pos + 1, nameEnd);
    int i = skipSpaces(nameEnd, end);
    add(TokenType.WHITE_SPACE, nameEnd, i);
    if (i < end && myBuffer.charAt(i) == '=') {
      add(EQUALS, i, i + 1);
      int valueStart = skipSpaces(i + 1, end);
      add(TokenType.WHITE_SPACE, i + 1, valueStart);
      int valueEnd = trimEnd(valueStart, end);
      scanWithVariables(valueStart, valueEnd, FILE_VARIABLE_VALUE_PART, "\\");
      add(TokenType.WHITE_SPACE, valueEnd, end);
    }
    else {
      // Without '=', the rest of the line, if any, is one value part, and no variables are looked
      // for in it.
      add(FILE_VARIABLE_VALUE_PART, i, end);
    }
  }

  /**
   * Returns end moved back over trailing white space, never below start.
   */
  private int trimEnd(int start, int end) {
    while (end > start && Character.isWhitespace(myBuffer.charAt(end - 1))) end--;
    return end;
  }

  /**
   * Scans text of the given type in which "{{...}}" variables (and, for file variables,
   * backslash escapes) may stand.
   */
  private void scanWithVariables(int pos, int end, IElementType textType, String escape) {
    int textStart = pos;
    while (pos < end) {
      if (startsWith(pos, end, "{{")) {
        add(textType, textStart, pos);
        pos = scanVariable(pos, end);
        textStart = pos;
      }
      else if (escape != null && myBuffer.charAt(pos) == '\\' && pos + 1 < end) {
        add(textType, textStart, pos);
        int escapeEnd = myBuffer.charAt(pos + 1) == 'u' && pos + 6 <= end ? pos + 6 : pos + 2;
        add(VAR_VALUE_ESCAPED, pos, escapeEnd);
        pos = escapeEnd;
        textStart = pos;
      }
      else {
        pos++;
      }
    }
    // The text after the last variable or escape; nothing is added when it is empty.
    add(textType, textStart, end);
  }

  /**
   * "{{name}}" or "{{$name(args)}}"; a variable without its closing braces runs to the line end.
   */
  private int scanVariable(int pos, int end) {
    add(LBRACES, pos, pos + 2);
    // Without a closing "}}" on the line, the variable takes the rest of the line and no RBRACES
    // is added.
    int close = indexOf("}}", pos + 2, end);
    int inner = close < 0 ? end : close;
    int i = skipSpaces(pos + 2, inner);
    add(TokenType.WHITE_SPACE, pos + 2, i);
    // A dynamic variable. Its name runs over letters, digits, '_', '.' and '-', and optional
    // arguments may follow. Anything left before the braces becomes one more IDENTIFIER.
    if (i < inner && myBuffer.charAt(i) == '$') {
      add(DYNAMIC_SIGN, i, i + 1);
      int nameEnd = i + 1;
      while (nameEnd < inner && isNameChar(myBuffer.charAt(nameEnd))) nameEnd++;
      add(IDENTIFIER, i + 1, nameEnd);
      i = skipSpaces(nameEnd, inner);
      add(TokenType.WHITE_SPACE, nameEnd, i);
      if (i < inner && myBuffer.charAt(i) == '(') {
        i = scanArguments(i, inner);
      }
      add(IDENTIFIER, i, trimEnd(i, inner));
      add(TokenType.WHITE_SPACE, trimEnd(i, inner), inner);
    }
    else {
      // A plain variable's name is everything up to the braces, minus trailing spaces, so it may
      // hold spaces inside.
      int nameEnd = trimEnd(i, inner);
      add(IDENTIFIER, i, nameEnd);
      add(TokenType.WHITE_SPACE, nameEnd, inner);
    }
    if (close < 0) return end;
    add(RBRACES, close, close + 2);
    return close + 2;
  }

  /**
   * Tokens run until ')' or end: commas, spaces, quoted strings and other runs. An unclosed quoted
   * string runs to end. The returned position is just past ')', or end when there is none.
   */
  private int scanArguments(int pos, int end) {
    add(LPAREN, pos, pos + 1);
    int i = pos + 1;
    while (i < end) {
      char c = myBuffer.charAt(i);
      if (c == ')') {
        add(RPAREN, i, i + 1);
        return i + 1;
      }
      if (c == ',') {
        add(COMMA, i, i + 1);
        i++;
      }
      else if (c == ' ' || c == '\t') {
        int next = skipSpaces(i, end);
        add(TokenType.WHITE_SPACE, i, next);
        i = next;
      }
      else if (c == '"') {
        int close = i + 1;
        while (close < end && myBuffer.charAt(close) != '"') close++;
        int tokenEnd = Math.min(close + 1, end);
        add(STRING, i, tokenEnd);
        i = tokenEnd;
      }
      else {
        // A run stops at ',', ')', a space, a tab or a quote. It is FLOAT when it contains a '.',
        // as in "1.5", and INTEGER otherwise, as in "15".
        int tokenEnd = i;
        while (tokenEnd < end && ",) \t\"".indexOf(myBuffer.charAt(tokenEnd)) < 0) tokenEnd++;
        String number = myBuffer.subSequence(i, tokenEnd).toString();
        add(number.contains(".") ? FLOAT : INTEGER, i, tokenEnd);
        i = tokenEnd;
      }
    }
    return i;
  }

  /**
   * The characters allowed in a dynamic variable's name.
   */
  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-';
  }

  /**
   * Returns -1 when text does not fit wholly before end.
   */
  private int indexOf(String text, int from, int end) {
    for (int i = from; i + text.length() <= end; i++) {
      if (startsWith(i, end, text)) return i;
    }
    return -1;
  }

  private void scanRequestLine(int pos, int end) {
    int wordEnd = pos;
    while (wordEnd < end && !Character.isWhitespace(myBuffer.charAt(wordEnd))) wordEnd++;
    myText = myBuffer.subSequence(pos, wordEnd);
    // Bodies of WEBSOCKET and GRAPHQL requests can hold "===" message separators. The word must
    // match exactly, including case.
    myMessagesSeparated = "WEBSOCKET".contentEquals(myText) || "GRAPHQL".contentEquals(myText);
    // Each request starts without a form body until its own Content-Type says otherwise.
    myFormBody = false;
    int targetStart = pos;
    // A word alone on its line is never taken as a method, so "localhost/api" by itself is a
    // target. Otherwise the manager decides, reading the word through yytext.
    if (wordEnd < end && myManager.isMethod(this)) {
      add(REQUEST_METHOD, pos, wordEnd);
      targetStart = skipSpaces(wordEnd, end);
      add(TokenType.WHITE_SPACE, wordEnd, targetStart);
    }
    int targetEnd = targetStart;
    // The target stops at white space, except inside "{{...}}". For example, "GET {{ host }}/a
    // HTTP/1.1" gives the target "{{ host }}/a". An unclosed variable takes the rest of the line.
    while (targetEnd < end) {
      if (startsWith(targetEnd, end, "{{")) {
        int close = indexOf("}}", targetEnd, end);
        targetEnd = close < 0 ? end : close + 2;
      }
      else if (Character.isWhitespace(myBuffer.charAt(targetEnd))) break;
      else targetEnd++;
    }
    scanTarget(targetStart, targetEnd);
    int rest = skipSpaces(targetEnd, end);
    add(TokenType.WHITE_SPACE, targetEnd, rest);
    // Whatever follows the target, apart from trailing white space, is one PROTOCOL token, such as
    // "HTTP/1.1".
    int protocolEnd = trimEnd(rest, end);
    add(PROTOCOL, rest, protocolEnd);
    add(TokenType.WHITE_SPACE, protocolEnd, end);
  }

  private void scanTarget(int pos, int end) {
    int schemeEnd = pos;
    while (schemeEnd < end && (Character.isLetterOrDigit(myBuffer.charAt(schemeEnd)) || "+.-".indexOf(myBuffer.charAt(schemeEnd)) >= 0)) schemeEnd++;
    // A scheme needs at least one letter, digit, '+', '.' or '-' followed by "://". The manager is
    // shown the scheme through yytext.
    if (schemeEnd > pos && startsWith(schemeEnd, end, "://")) {
      myText = myBuffer.subSequence(pos, schemeEnd);
      myManager.getSchemeType(this);
      add(SCHEME_NAME, pos, schemeEnd);
      add(SCHEME_SEPARATOR, schemeEnd, schemeEnd + 3);
      pos = schemeEnd + 3;
    }
    // the host runs up to the port, path, query or fragment
    if (pos < end && myBuffer.charAt(pos) != '/' && myBuffer.charAt(pos) != '?') {
      // "localhost:8080/a?x=1#f" gives HOST_VALUE "localhost", COLON and PORT_SEGMENT "8080",
      // followed by the path, the query and the fragment.
      pos = scanPart(pos, end, ":/?#", HOST_VALUE);
      if (pos < end && myBuffer.charAt(pos) == ':') {
        add(COLON, pos, pos + 1);
        pos = scanPart(pos + 1, end, "/?#", PORT_SEGMENT);
      }
    }
    // Each '/' becomes a SEPARATOR followed by one SEGMENT. An empty segment is dropped, so "//"
    // gives two separators in a row.
    while (pos < end && myBuffer.charAt(pos) == '/') {
      add(SEPARATOR, pos, pos + 1);
      pos = scanPart(pos + 1, end, "/?#", SEGMENT);
    }
    if (pos < end && myBuffer.charAt(pos) == '?') {
      add(QUESTION, pos, pos + 1);
      pos = scanQuery(pos + 1, end);
    }
    // Whatever is left, from a '#' on, is one FRAGMENT token.
    add(FRAGMENT, pos, end);
  }

  private int scanPart(int pos, int end, String stops, IElementType type) {
    int textStart = pos;
    while (pos < end && stops.indexOf(myBuffer.charAt(pos)) < 0) {
      if (startsWith(pos, end, "{{")) {
        add(type, textStart, pos);
        pos = scanVariable(pos, end);
        textStart = pos;
      }
      else pos++;
    }
    add(type, textStart, pos);
    return pos;
  }

  private int scanQuery(int pos, int end) {
    // Text is a QUERY_NAME until an '=' turns it into a QUERY_VALUE, and each '&' starts a new
    // name. A second '=' inside a value stays value text. For example, "a=1&b" gives QUERY_NAME a,
    // EQUALS, QUERY_VALUE 1, AND and QUERY_NAME b.
    IElementType type = QUERY_NAME;
    int textStart = pos;
    // a form body has no fragment
    while (pos < end && (myBuffer.charAt(pos) != '#' || myMode == Mode.BODY)) {
      char c = myBuffer.charAt(pos);
      if (startsWith(pos, end, "{{")) {
        add(type, textStart, pos);
        pos = scanVariable(pos, end);
        textStart = pos;
      }
      else if (c == '&') {
        textStart = pos = addSign(type, textStart, AND, pos, end);
        type = QUERY_NAME;
      }
      else if (c == '=' && type == QUERY_NAME) {
        textStart = pos = addSign(type, textStart, EQUALS, pos, end);
        type = QUERY_VALUE;
      }
      else if (c == '%' && pos + 3 <= end && isHex(myBuffer.charAt(pos + 1)) && isHex(myBuffer.charAt(pos + 2))) {
        // A '%' followed by two hex digits is one PERCENT_ESCAPED token; a lone '%' stays in the
        // text.
        add(type, textStart, pos);
        add(PERCENT_ESCAPED, pos, pos + 3);
        textStart = pos += 3;
      }
      else pos++;
    }
    add(type, textStart, pos);
    return pos;
  }

  /**
   * The text before a sign, the sign, and where the text after it starts; spaces around '=' and '&' (a form body's
   * "id = 999 &") are white space.
   */
  private int addSign(IElementType textType, int textStart, IElementType sign, int pos, int end) {
    int textEnd = trimEnd(textStart, pos);
    add(textType, textStart, textEnd);
    add(TokenType.WHITE_SPACE, textEnd, pos);
    add(sign, pos, pos + 1);
    int next = skipSpaces(pos + 1, end);
    add(TokenType.WHITE_SPACE, pos + 1, next);
    return next;
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }

  private int scanHeaderLine(int pos, int end) {
    int first = skipSpaces(pos, end);
    add(TokenType.WHITE_SPACE, pos, first);
    // a line starting with '?' or '&' goes on with the query of the request line
    if (myMode == Mode.HEADERS && (startsWith(first, end, "?") || startsWith(first, end, "&")) && lastTokenIsTarget()) {
      // This applies only in request headers, and only while the last token scanned belongs to the
      // URL target. A request line ending in a protocol therefore stops it, since PROTOCOL is not
      // among the target tokens.
      int lineEnd = trimEnd(first, end);
      if (startsWith(first, end, "?")) {
        add(QUESTION, first, first + 1);
        scanQuery(first + 1, lineEnd);
      }
      else {
        add(AND, first, first + 1);
        scanQuery(first + 1, lineEnd);
      }
      add(TokenType.WHITE_SPACE, lineEnd, end);
      return end;
    }
    // so does a line after one ending with '?' or '&', as putting the parameters on separate lines writes them
    if (myMode == Mode.HEADERS && lastTokenIsQuerySign()) {
      // For example, after "GET /a?" the line "x=1&" is read as query text, and its trailing '&'
      // keeps the next line in the query too.
      int lineEnd = trimEnd(first, end);
      scanQuery(first, lineEnd);
      add(TokenType.WHITE_SPACE, lineEnd, end);
      return end;
    }
    // Without a colon, the whole line is a FIELD_NAME.
    int colon = first;
    while (colon < end && myBuffer.charAt(colon) != ':') colon++;
    int nameEnd = trimEnd(first, colon);
    add(FIELD_NAME, first, nameEnd);
    add(TokenType.WHITE_SPACE, nameEnd, colon);
    if (colon >= end) return end;
    add(COLON, colon, colon + 1);
    int valueStart = skipSpaces(colon + 1, end);
    add(TokenType.WHITE_SPACE, colon + 1, valueStart);
    int valueEnd = trimEnd(valueStart, end);
    String name = myBuffer.subSequence(first, nameEnd).toString();
    String value = myBuffer.subSequence(valueStart, valueEnd).toString();
    // A Content-Type in any header block updates the boundary. Only the request's own header sets
    // the form-body flag, so a part's Content-Type leaves the flag as it was.
    if (name.equalsIgnoreCase("Content-Type")) {
      rememberBoundary(value);
      if (myMode == Mode.HEADERS) myFormBody = value.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
    }
    // The value is split at ';' into FIELD_VALUE parts. For example, "text/plain; charset=utf-8"
    // gives two parts around a SEMICOLON. A ';' inside "{{...}}" does not split the value.
    int partStart = valueStart;
    for (int i = valueStart; i <= valueEnd; i++) {
      if (i == valueEnd || myBuffer.charAt(i) == ';') {
        int partEnd = trimEnd(partStart, i);
        scanWithVariables(partStart, partEnd, FIELD_VALUE, null);
        add(TokenType.WHITE_SPACE, partEnd, i);
        if (i < valueEnd) {
          add(SEMICOLON, i, i + 1);
          partStart = skipSpaces(i + 1, valueEnd);
          add(TokenType.WHITE_SPACE, i + 1, partStart);
          // Set one before the next part's start, so the loop's increment lands on it.
          i = partStart - 1;
        }
      }
      else if (startsWith(i, valueEnd, "{{")) {
        int close = indexOf("}}", i, valueEnd);
        // Skips to the last '}' of the variable. Without a closing pair, the loop goes on
        // character by character.
        if (close > 0) i = close + 1;
      }
    }
    add(TokenType.WHITE_SPACE, valueEnd, end);
    return end;
  }

  /**
   * Looks back past white space to the last real token and reports whether that token can end a
   * URL target.
   */
  private boolean lastTokenIsTarget() {
    for (int i = myTypes.size() - 1; i >= 0; i--) {
      IElementType type = myTypes.get(i);
      if (type == TokenType.WHITE_SPACE) continue;
      return type == QUERY_NAME || type == QUERY_VALUE || type == RBRACES || type == SEGMENT || type == HOST_VALUE ||
             type == PORT_SEGMENT || type == SEPARATOR || type == QUESTION || type == EQUALS || type == PERCENT_ESCAPED;
    }
    return false;
  }

  private boolean lastTokenIsQuerySign() {
    for (int i = myTypes.size() - 1; i >= 0; i--) {
      if (myTypes.get(i) != TokenType.WHITE_SPACE) return myTypes.get(i) == QUESTION || myTypes.get(i) == AND;
    }
    return false;
  }

  /**
   * For example, multipart/form-data; boundary="abc"; x=1 gives abc. The boundary is the text
   * after "boundary=" (found in any case) up to ';', trimmed and with surrounding quotes removed,
   * and an empty result clears it. A value without "boundary=" keeps the boundary already
   * remembered.
   */
  private void rememberBoundary(String value) {
    int index = value.toLowerCase(Locale.ROOT).indexOf("boundary=");
    if (index < 0) return;
    String boundary = value.substring(index + "boundary=".length());
    int semicolon = boundary.indexOf(';');
    if (semicolon >= 0) boundary = boundary.substring(0, semicolon);
    boundary = boundary.trim();
    if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
      boundary = boundary.substring(1, boundary.length() - 1);
    }
    myBoundary = boundary.isEmpty() ? null : boundary;
  }

  private int scanBodyLine(int pos, int first, int end) {
    int lineEnd = trimEnd(first, end);
    if (myBoundary != null) {
      String line = myBuffer.subSequence(first, lineEnd).toString();
      // With boundary abc, the line "--abc" opens a part whose headers follow. "--abc--" closes
      // the last part, and the lexer stays in the body.
      if (line.equals("--" + myBoundary) || line.equals("--" + myBoundary + "--")) {
        add(TokenType.WHITE_SPACE, pos, first);
        add(MESSAGE_BOUNDARY, first, lineEnd);
        add(TokenType.WHITE_SPACE, lineEnd, end);
        if (!line.endsWith(myBoundary + "--")) myMode = Mode.PART_HEADERS;
        return end;
      }
    }
    // The order of these checks matters. "<>" and ">>" are tested before the single '>' and '<',
    // which would otherwise take their first sign.
    if (startsWith(first, end, "<>")) {
      add(TokenType.WHITE_SPACE, pos, first);
      add(DIFFERENCE_SIGN, first, first + 2);
      return scanPath(first + 2, end, DIFFERENCE_FILE_PATH);
    }
    if (startsWith(first, end, ">>")) {
      add(TokenType.WHITE_SPACE, pos, first);
      boolean force = startsWith(first, end, ">>!");
      int signEnd = first + (force ? 3 : 2);
      add(force ? FORCE_OUTPUT_FILE_SIGN : OUTPUT_FILE_SIGN, first, signEnd);
      int pathStart = skipSpaces(signEnd, end);
      add(TokenType.WHITE_SPACE, signEnd, pathStart);
      int pathEnd = trimEnd(pathStart, end);
      scanWithVariables(pathStart, pathEnd, OUTPUT_FILE_PATH_PART, null);
      add(TokenType.WHITE_SPACE, pathEnd, end);
      return end;
    }
    // A '>' alone on a line is body text. A '>' followed by anything else is a response handler: a
    // script or a path.
    if (startsWith(first, end, ">") && (startsWith(skipSpaces(first + 1, end), end, "{%") || !isBlank(first + 1, end))) {
      add(TokenType.WHITE_SPACE, pos, first);
      add(RESPONSE_HANDLER_SIGN, first, first + 1);
      return scanScriptOrPath(first + 1, end, INPUT_FILE_PATH);
    }
    // '<' counts as an input file only when white space follows it, so "<html>" stays body text.
    if (startsWith(first, end, "<") && !isBlank(first + 1, end) && Character.isWhitespace(myBuffer.charAt(first + 1))) {
      add(TokenType.WHITE_SPACE, pos, first);
      add(INPUT_SIGN, first, first + 1);
      return scanPath(first + 1, end, INPUT_FILE_PATH);
    }
    if (myMessagesSeparated && startsWith(first, end, "===")) {
      // "===" starts the next message; "=== wait-for-server" sends it only after a server message
      int optionStart = skipSpaces(first + 3, lineEnd);
      // Any other text after "===" makes the line ordinary message text.
      if (optionStart == lineEnd || "wait-for-server".contentEquals(myBuffer.subSequence(optionStart, lineEnd))) {
        add(TokenType.WHITE_SPACE, pos, first);
        add(MESSAGE_SEPARATOR, first, first + 3);
        add(TokenType.WHITE_SPACE, first + 3, optionStart);
        if (optionStart < lineEnd) add(WAIT_SERVER_OPTION, optionStart, lineEnd);
        add(TokenType.WHITE_SPACE, lineEnd, end);
        return end;
      }
    }
    // Form body lines are read as query parameters, and in the body a '#' does not start a
    // fragment.
    if (myFormBody) {
      add(TokenType.WHITE_SPACE, pos, first);
      scanQuery(first, lineEnd);
      add(TokenType.WHITE_SPACE, lineEnd, end);
      return end;
    }
    // Each remaining body line, leading spaces included, is one MESSAGE_TEXT token.
    add(MESSAGE_TEXT, pos, end);
    return end;
  }

  private int scanPath(int pos, int end, IElementType type) {
    int pathStart = skipSpaces(pos, end);
    add(TokenType.WHITE_SPACE, pos, pathStart);
    int pathEnd = trimEnd(pathStart, end);
    add(type, pathStart, pathEnd);
    add(TokenType.WHITE_SPACE, pathEnd, end);
    return end;
  }

  /**
   * "{% script %}" (which may run over several lines) or a path to a script file.
   */
  private int scanScriptOrPath(int pos, int end, IElementType pathType) {
    int i = skipSpaces(pos, end);
    if (!startsWith(i, end, "{%")) return scanPath(pos, end, pathType);
    add(TokenType.WHITE_SPACE, pos, i);
    add(SCRIPT_START, i, i + 2);
    // The closing "%}" is searched up to the range end, not the line end, so a script may span
    // lines; an unclosed script runs to the end of the range. After "%}", the rest of that line is
    // white space, whatever it holds.
    int close = indexOf("%}", i + 2, myEnd);
    int bodyEnd = close < 0 ? myEnd : close;
    add(SCRIPT_BODY_PART, i + 2, bodyEnd);
    if (close < 0) return myEnd;
    add(SCRIPT_END, close, close + 2);
    int lineEnd = lineEnd(close + 2);
    add(TokenType.WHITE_SPACE, close + 2, lineEnd);
    return lineEnd;
  }
}
