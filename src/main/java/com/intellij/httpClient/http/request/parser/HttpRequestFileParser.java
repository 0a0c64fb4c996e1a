/*
 * Builds a PSI tree from the token stream of an HTTP request file through PsiBuilder markers, by
 * recursive descent with one token of lookahead. parse calls parseRequestBlock until end of input;
 * each block reads file variables, a pre-request handler and doc comment tags, then the request,
 * whose target, headers, body and trailing handler, output and difference parts each have their
 * own method. Tokens none of these methods expect, up to the next separator, are wrapped one by
 * one in error elements. Braces variables are read by parseVariable wherever a part allows them,
 * and newLineBefore stops a brace on a new line from joining the element of the line before.
 */
package com.intellij.httpClient.http.request.parser;

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;

/**
 * Builds the syntax tree of a .http file from its tokens: request blocks, each opened by a "###" line
 * (but the first), with its file variables, pre-request script and request (line, headers, body, response handler,
 * output and difference files).
 */
public class HttpRequestFileParser implements PsiParser {
  /**
   * Tokens that close a body and open the request's trailing parts or the next block;
   * MESSAGE_BOUNDARY is in the set but is let back in by separate tests, since it opens a
   * multipart body.
   */
  private static final TokenSet BODY_END = TokenSet.create(RESPONSE_HANDLER_SIGN, OUTPUT_FILE_SIGN, FORCE_OUTPUT_FILE_SIGN,
                                                           DIFFERENCE_SIGN, REQUEST_SEPARATOR, MESSAGE_BOUNDARY);

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    // When input remains, each call consumes at least one token (a separator, a file variable, the
    // request or error tokens), so this loop ends.
    while (!builder.eof()) {
      parseRequestBlock(builder);
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static boolean at(PsiBuilder builder, IElementType type) {
    return builder.getTokenType() == type;
  }

  private static boolean atEnd(PsiBuilder builder) {
    // The next "###" separator ends a block but is not consumed here; the next block takes it.
    return builder.eof() || at(builder, REQUEST_SEPARATOR);
  }

  /**
   * A block starts with the "###" line before its request (which may name it), if there is one.
   */
  private static void parseRequestBlock(PsiBuilder builder) {
    PsiBuilder.Marker block = builder.mark();
    // The separator is consumed inside this marker, so it becomes the first child of the block it
    // opens rather than the end of the previous one; the first block of a file has none.
    if (at(builder, REQUEST_SEPARATOR)) builder.advanceLexer();
    while (at(builder, FILE_VARIABLE_BEGIN)) {
      parseFileVariable(builder);
    }
    if (at(builder, INPUT_SIGN)) {
      parseHandler(builder, PRE_REQUEST_HANDLER);
    }
    // File variables may come both before and after the pre-request handler.
    while (at(builder, FILE_VARIABLE_BEGIN)) {
      parseFileVariable(builder);
    }
    if (at(builder, HttpDocCommentElementTypes.TAG_LINE)) {
      // All consecutive tag lines are grouped under one DOC_COMMENT element.
      PsiBuilder.Marker docComment = builder.mark();
      while (at(builder, HttpDocCommentElementTypes.TAG_LINE)) {
        PsiBuilder.Marker tag = builder.mark();
        // Each tag's element type is chosen from its text, so tags of one token type can become
        // different elements.
        IElementType tagType = HttpDocCommentElementTypes.tagType(builder.getTokenText());
        builder.advanceLexer();
        tag.done(tagType);
      }
      docComment.done(HttpDocCommentElementTypes.DOC_COMMENT);
    }
    // the pre-request script may also follow the request's tags, as the Postman import writes it
    if (at(builder, INPUT_SIGN)) {
      parseHandler(builder, PRE_REQUEST_HANDLER);
    }
    // Whatever remains before the separator is taken as the request, even without a method;
    // parseRequest builds what it recognises and the loop below wraps the rest.
    boolean hasRequest = !atEnd(builder);
    if (hasRequest) {
      parseRequest(builder);
    }
    while (!atEnd(builder)) {
      PsiBuilder.Marker error = builder.mark();
      builder.advanceLexer();
      error.error("Unexpected token");
    }
    // File variables and comments with no request after them stay at the file level.
    if (hasRequest) {
      // the line break after the request belongs to its block, so blocks added one after another keep their lines
      block.setCustomEdgeTokenBinders(null, (tokens, atStreamEdge, getter) -> !tokens.isEmpty() && tokens.get(0) == TokenType.WHITE_SPACE ? 1 : 0);
      // The right binder returns 1 when the trailing tokens start with white space, moving the
      // block's end past that one token only; otherwise it returns 0 and nothing trailing is taken
      // in.
      block.done(REQUEST_BLOCK);
    }
    else {
      // Dropping removes only this marker; elements already built in it, such as file variables,
      // stay as children of the file root.
      block.drop();
    }
  }

  private static void parseFileVariable(PsiBuilder builder) {
    PsiBuilder.Marker variable = builder.mark();
    // Consumes the FILE_VARIABLE_BEGIN token; name and '=' are each optional, so an incomplete
    // declaration still becomes a FILE_VARIABLE element.
    builder.advanceLexer();
    if (at(builder, IDENTIFIER)) {
      PsiBuilder.Marker name = builder.mark();
      builder.advanceLexer();
      name.done(FILE_VARIABLE_NAME);
    }
    if (at(builder, EQUALS)) {
      builder.advanceLexer();
      PsiBuilder.Marker value = builder.mark();
      // The value takes plain parts, escaped parts and braces variables; a brace after a line
      // break ends it, so the next line is not read into this value.
      while (true) {
        if (at(builder, FILE_VARIABLE_VALUE_PART)) {
          builder.advanceLexer();
        }
        else if (at(builder, VAR_VALUE_ESCAPED)) {
          PsiBuilder.Marker escaped = builder.mark();
          builder.advanceLexer();
          escaped.done(FILE_VARIABLE_ESCAPED_PART);
        }
        else if (at(builder, LBRACES) && !newLineBefore(builder)) {
          parseVariable(builder);
        }
        else {
          break;
        }
      }
      value.done(FILE_VARIABLE_VALUE);
    }
    variable.done(FILE_VARIABLE);
  }

  /**
   * Whether a line break stands between the last token and the current one (the lexer's white
   * space is skipped by the builder, so this looks at the raw tokens).
   */
  private static boolean newLineBefore(PsiBuilder builder) {
    // Walks back from the raw token just before the current one; reaching a token that is not
    // white space means no line break. Example: for "a", then " \n ", then "{{", step -1 is white
    // space holding '\n', so the result is true.
    for (int step = -1; ; step--) {
      IElementType type = builder.rawLookup(step);
      if (type != TokenType.WHITE_SPACE) return false;
      CharSequence text = builder.getOriginalText().subSequence(builder.rawTokenTypeStart(step), builder.rawTokenTypeStart(step + 1));
      if (text.toString().indexOf('\n') >= 0) return true;
    }
  }

  private static void parseRequest(PsiBuilder builder) {
    PsiBuilder.Marker request = builder.mark();
    // The method is optional, so a line holding only a URL gives a request with a target and no
    // METHOD element.
    if (at(builder, REQUEST_METHOD)) {
      PsiBuilder.Marker method = builder.mark();
      builder.advanceLexer();
      method.done(METHOD);
    }
    parseRequestTarget(builder);
    if (at(builder, PROTOCOL)) builder.advanceLexer();
    while (at(builder, FIELD_NAME)) {
      parseHeaderField(builder);
    }
    // A body is parsed when the next token neither ends the block nor opens a trailing part;
    // MESSAGE_BOUNDARY is in BODY_END yet still starts a body, the multipart one.
    if (!atEnd(builder) && !BODY_END.contains(builder.getTokenType()) || at(builder, MESSAGE_BOUNDARY)) {
      parseBody(builder);
    }
    // Trailing parts may come in any order and number; the first other token stops the loop and is
    // left to the error loop in parseRequestBlock.
    while (!atEnd(builder)) {
      if (at(builder, RESPONSE_HANDLER_SIGN)) {
        parseHandler(builder, RESPONSE_HANDLER);
      }
      else if (at(builder, OUTPUT_FILE_SIGN) || at(builder, FORCE_OUTPUT_FILE_SIGN)) {
        parseOutputFile(builder);
      }
      else if (at(builder, DIFFERENCE_SIGN)) {
        PsiBuilder.Marker difference = builder.mark();
        builder.advanceLexer();
        parseFilePath(builder, DIFFERENCE_FILE_PATH);
        difference.done(DIFFERENCE_FILE);
      }
      else {
        break;
      }
    }
    request.done(REQUEST);
  }

  private static final TokenSet TARGET_TOKENS = TokenSet.create(SCHEME_NAME, SCHEME_SEPARATOR, HOST_VALUE, COLON, PORT_SEGMENT, SEPARATOR,
                                                                SEGMENT, QUESTION, QUERY_NAME, QUERY_VALUE, EQUALS, AND, PERCENT_ESCAPED,
                                                                FRAGMENT, LBRACES);

  private static void parseRequestTarget(PsiBuilder builder) {
    // With no token that can start a target, no REQUEST_TARGET element is made at all.
    if (!TARGET_TOKENS.contains(builder.getTokenType())) return;
    PsiBuilder.Marker target = builder.mark();
    if (at(builder, SCHEME_NAME)) {
      PsiBuilder.Marker scheme = builder.mark();
      builder.advanceLexer();
      scheme.done(SCHEME);
      if (at(builder, SCHEME_SEPARATOR)) builder.advanceLexer();
    }
    // A host may mix HOST_VALUE tokens and braces variables, all under one HOST element.
    if (at(builder, HOST_VALUE) || at(builder, LBRACES)) {
      parseParts(builder, HOST, HOST_VALUE);
    }
    if (at(builder, COLON)) {
      builder.advanceLexer();
      parseParts(builder, PORT, PORT_SEGMENT);
    }
    if (at(builder, SEPARATOR)) {
      PsiBuilder.Marker path = builder.mark();
      // A variable on a new line ends the path rather than joining it.
      while (at(builder, SEPARATOR) || at(builder, SEGMENT) || at(builder, LBRACES) && !newLineBefore(builder)) {
        if (at(builder, LBRACES)) parseVariable(builder);
        else builder.advanceLexer();
      }
      path.done(PATH_ABSOLUTE);
    }
    if (at(builder, QUESTION)) {
      builder.advanceLexer();
      // The '?' stays a plain token of the target, outside the QUERY element.
      PsiBuilder.Marker query = builder.mark();
      parseQueryParameter(builder, QUERY_PARAMETER);
      // a query may go on over the next lines, each starting with '&' (or '?')
      while (at(builder, AND) || at(builder, QUESTION)) {
        builder.advanceLexer();
        parseQueryParameter(builder, QUERY_PARAMETER);
      }
      query.done(QUERY);
    }
    if (at(builder, FRAGMENT)) builder.advanceLexer();
    target.done(REQUEST_TARGET);
  }

  private static final TokenSet FORM_TOKENS = TokenSet.create(QUERY_NAME, EQUALS, QUERY_VALUE, AND, PERCENT_ESCAPED, LBRACES);

  private static void parseParts(PsiBuilder builder, IElementType type, IElementType textType) {
    // The element is marked even when empty, so a ':' with no port parts still gets an empty PORT.
    PsiBuilder.Marker marker = builder.mark();
    while (at(builder, textType) || at(builder, LBRACES) && !newLineBefore(builder)) {
      if (at(builder, LBRACES)) parseVariable(builder);
      else builder.advanceLexer();
    }
    marker.done(type);
  }

  private static void parseQueryParameter(PsiBuilder builder, IElementType type) {
    PsiBuilder.Marker parameter = builder.mark();
    // The key is marked even when empty, so "?=1" gives a parameter with an empty key and the
    // value "1".
    PsiBuilder.Marker key = builder.mark();
    while (at(builder, QUERY_NAME) || at(builder, PERCENT_ESCAPED) || at(builder, LBRACES) && !newLineBefore(builder)) {
      if (at(builder, LBRACES)) parseVariable(builder);
      else builder.advanceLexer();
    }
    key.done(QUERY_PARAMETER_KEY);
    if (at(builder, EQUALS)) {
      builder.advanceLexer();
      PsiBuilder.Marker value = builder.mark();
      while (at(builder, QUERY_VALUE) || at(builder, PERCENT_ESCAPED) || at(builder, LBRACES) && !newLineBefore(builder)) {
        if (at(builder, LBRACES)) parseVariable(builder);
        else builder.advanceLexer();
      }
      value.done(QUERY_PARAMETER_VALUE);
    }
    parameter.done(type);
  }

  private static void parseHeaderField(PsiBuilder builder) {
    PsiBuilder.Marker field = builder.mark();
    PsiBuilder.Marker name = builder.mark();
    builder.advanceLexer();
    name.done(HEADER_FIELD_NAME);
    if (at(builder, COLON)) {
      builder.advanceLexer();
      // A value must start on the same line as the name; a name alone on its line gets a
      // HEADER_FIELD with no value, and the next line is not read as its value.
      if ((at(builder, FIELD_VALUE) || at(builder, SEMICOLON) || at(builder, LBRACES)) && !newLineBefore(builder)) {
        PsiBuilder.Marker value = builder.mark();
        while ((at(builder, FIELD_VALUE) || at(builder, SEMICOLON) || at(builder, LBRACES)) && !newLineBefore(builder)) {
          if (at(builder, LBRACES)) parseVariable(builder);
          else builder.advanceLexer();
        }
        value.done(HEADER_FIELD_VALUE);
      }
    }
    field.done(HEADER_FIELD);
  }

  private static void parseBody(PsiBuilder builder) {
    if (at(builder, MESSAGE_BOUNDARY)) {
      PsiBuilder.Marker multipart = builder.mark();
      builder.advanceLexer();
      // Parts follow one another until the block's end or a BODY_END token other than a boundary;
      // each boundary is consumed and the loop moves to the next part.
      while (!atEnd(builder) && !BODY_END.contains(builder.getTokenType()) || at(builder, MESSAGE_BOUNDARY)) {
        if (at(builder, MESSAGE_BOUNDARY)) {
          builder.advanceLexer();
          continue;
        }
        int partStart = builder.getCurrentOffset();
        PsiBuilder.Marker part = builder.mark();
        while (at(builder, FIELD_NAME)) {
          parseHeaderField(builder);
        }
        parseMessagesGroup(builder);
        // Neither headers nor messages consumed anything, so the token is wrapped as an error to
        // keep the loop moving.
        if (builder.getCurrentOffset() == partStart) {
          part.drop();
          PsiBuilder.Marker error = builder.mark();
          builder.advanceLexer();
          error.error("Unexpected token");
          continue;
        }
        part.done(MULTIPART_FIELD);
      }
      multipart.done(MULTIPART_MESSAGE);
    }
    else if (FORM_TOKENS.contains(builder.getTokenType())) {
      // the lexer gives a form body's lines as a query's tokens: its parameters, parted by '&' over one line or several
      PsiBuilder.Marker form = builder.mark();
      parseQueryParameter(builder, FORM_URLENCODED_PARAMETER);
      // Repeated '&' are skipped: a parameter is read only when the token after '&' can start one
      // and is not another '&', so "a=1&&b=2" gives two parameters and a trailing '&' gives none.
      while (at(builder, AND)) {
        builder.advanceLexer();
        if (FORM_TOKENS.contains(builder.getTokenType()) && !at(builder, AND)) parseQueryParameter(builder, FORM_URLENCODED_PARAMETER);
      }
      form.done(FORM_URLENCODED_BODY);
    }
    else {
      parseMessagesGroup(builder);
    }
  }

  private static void parseMessagesGroup(PsiBuilder builder) {
    // Nothing is marked when no message token comes first, which lets the multipart loop detect a
    // part that consumed nothing by its offset.
    if (!at(builder, MESSAGE_TEXT) && !at(builder, INPUT_SIGN) && !at(builder, MESSAGE_SEPARATOR)) return;
    PsiBuilder.Marker group = builder.mark();
    // Input-file references and text runs alternate in one group; a message separator opens a new
    // MESSAGE_BODY that holds the separator, its wait option and the text after it.
    while (at(builder, MESSAGE_TEXT) || at(builder, INPUT_SIGN) || at(builder, MESSAGE_SEPARATOR)) {
      if (at(builder, INPUT_SIGN)) {
        PsiBuilder.Marker input = builder.mark();
        builder.advanceLexer();
        parseFilePath(builder, INPUT_FILE_PATH);
        input.done(INPUT_FILE);
      }
      else {
        PsiBuilder.Marker text = builder.mark();
        if (at(builder, MESSAGE_SEPARATOR)) {
          PsiBuilder.Marker separator = builder.mark();
          builder.advanceLexer();
          if (at(builder, WAIT_SERVER_OPTION)) builder.advanceLexer();
          separator.done(REQUEST_MESSAGE_SEPARATOR);
        }
        while (at(builder, MESSAGE_TEXT)) builder.advanceLexer();
        text.done(MESSAGE_BODY);
      }
    }
    group.done(REQUEST_MESSAGES_GROUP);
  }

  private static void parseFilePath(PsiBuilder builder, IElementType pathType) {
    // Without a path token nothing is marked, so the caller's element ends without a FILE_PATH.
    if (!at(builder, pathType)) return;
    PsiBuilder.Marker path = builder.mark();
    builder.advanceLexer();
    path.done(FILE_PATH);
  }

  private static void parseHandler(PsiBuilder builder, IElementType type) {
    PsiBuilder.Marker handler = builder.mark();
    // Consumes the sign token; what follows is either an inline script between SCRIPT_START and
    // SCRIPT_END or a path to a script file.
    builder.advanceLexer();
    if (at(builder, SCRIPT_START)) {
      builder.advanceLexer();
      // SCRIPT_BODY is marked even when the script is empty, and a missing SCRIPT_END is
      // tolerated.
      PsiBuilder.Marker script = builder.mark();
      if (at(builder, SCRIPT_BODY_PART)) builder.advanceLexer();
      script.done(SCRIPT_BODY);
      if (at(builder, SCRIPT_END)) builder.advanceLexer();
    }
    else {
      parseFilePath(builder, INPUT_FILE_PATH);
    }
    handler.done(type);
  }

  private static void parseOutputFile(PsiBuilder builder) {
    PsiBuilder.Marker output = builder.mark();
    builder.advanceLexer();
    if (at(builder, OUTPUT_FILE_PATH_PART) || at(builder, LBRACES)) {
      PsiBuilder.Marker path = builder.mark();
      // As in the other parts, a variable that starts on a new line ends the path.
      while ((at(builder, OUTPUT_FILE_PATH_PART) || at(builder, LBRACES)) && !(at(builder, LBRACES) && newLineBefore(builder))) {
        if (at(builder, LBRACES)) parseVariable(builder);
        else builder.advanceLexer();
      }
      path.done(OUTPUT_FILE_PATH);
    }
    output.done(OUTPUT_FILE);
  }

  /**
   * "{{name}}" or "{{$name(args)}}".
   */
  private static void parseVariable(PsiBuilder builder) {
    PsiBuilder.Marker variable = builder.mark();
    // Consumes the opening braces; a DYNAMIC_SIGN next selects the dynamic form.
    builder.advanceLexer();
    if (at(builder, DYNAMIC_SIGN)) {
      builder.advanceLexer();
      PsiBuilder.Marker expr = builder.mark();
      if (at(builder, IDENTIFIER)) {
        PsiBuilder.Marker reference = builder.mark();
        builder.advanceLexer();
        reference.done(DYNAMIC_VARIABLE_REFERENCE);
      }
      if (at(builder, LPAREN)) {
        PsiBuilder.Marker args = builder.mark();
        builder.advanceLexer();
        // Commas are consumed without elements, so "f(1,,2)" gives two DYNAMIC_VARIABLE_ARG
        // elements.
        while (at(builder, INTEGER) || at(builder, FLOAT) || at(builder, STRING) || at(builder, COMMA)) {
          if (at(builder, COMMA)) {
            builder.advanceLexer();
            continue;
          }
          PsiBuilder.Marker arg = builder.mark();
          builder.advanceLexer();
          arg.done(DYNAMIC_VARIABLE_ARG);
        }
        if (at(builder, RPAREN)) builder.advanceLexer();
        args.done(DYNAMIC_VARIABLE_ARGS);
      }
      // An identifier after the arguments is kept as a plain token of the expression.
      if (at(builder, IDENTIFIER)) builder.advanceLexer();
      expr.done(DYNAMIC_VARIABLE_EXPR);
      if (at(builder, RBRACES)) builder.advanceLexer();
      variable.done(DYNAMIC_VARIABLE);
    }
    else {
      // Name and closing braces are each optional, so an unclosed "{{name" still ends as a
      // VARIABLE.
      if (at(builder, IDENTIFIER)) builder.advanceLexer();
      if (at(builder, RBRACES)) builder.advanceLexer();
      variable.done(VARIABLE);
    }
  }
}
