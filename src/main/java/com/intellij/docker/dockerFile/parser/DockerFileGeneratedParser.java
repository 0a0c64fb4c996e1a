/*
 * The parser turns the whole buffer into one root node. Its loop skips EOL tokens and hands
 * everything else to parseCommand, which dispatches on the first token. Every branch stops at
 * lineEnd, so the next EOL is left for the loop. A word is decided by raw white space: afterSpace
 * looks one raw token back, so a piece with no white space before it joins the previous word. For
 * example, a$B"c" is one word holding a variable and a string. parseJsonForm tries the JSON form
 * under a marker and rolls back when the form does not cover the rest of the line.
 */
package com.intellij.docker.dockerFile.parser;

import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

import static com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*;

/**
 * Builds the Dockerfile tree: one command node per instruction, holding the parts that the
 * instruction's readers ask for (FROM's image name and stage, ARG and ENV declarations, ADD/COPY
 * options, JSON parameters and file arguments, WORKDIR's path). A word ends at white space; a
 * line continuation counts as white space, so an instruction runs to the next EOL.
 */
public class DockerFileGeneratedParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      // This consumes blank lines and the EOL that ends each instruction, so parseCommand never
      // starts on a line break.
      if (builder.getTokenType() == EOL) {
        builder.advanceLexer();
        continue;
      }
      parseCommand(builder);
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseCommand(PsiBuilder b) {
    IElementType keyword = b.getTokenType();
    PsiBuilder.Marker command = b.mark();
    // For example, "FROM --platform=x node AS build" gives one REGULAR_OPTION, a NAME_CHAIN
    // "node", and a FROM_STAGE_DECLARATION holding AS and the DECLARED_NAME "build".
    if (keyword == FROM) {
      b.advanceLexer();
      parseOptions(b);
      if (lineEnd(b)) {
        b.error("Image name expected");
      }
      else {
        parseWordAs(b, NAME_CHAIN);
        // The lexer yields "as" as a REGULAR_SYMBOL, so the parser matches it by text, ignoring
        // case, and remapCurrentToken gives it the AS type.
        if (!lineEnd(b) && "as".equalsIgnoreCase(b.getTokenText())) {
          PsiBuilder.Marker stage = b.mark();
          b.remapCurrentToken(AS);
          b.advanceLexer();
          if (lineEnd(b)) {
            // An empty DECLARED_NAME is still made, because
            // DockerFileFromStageDeclaration.declaredName asserts that this child exists.
            b.mark().done(DECLARED_NAME);
            b.error("Stage name expected");
          }
          else {
            parseWordAs(b, DECLARED_NAME);
          }
          stage.done(FROM_STAGE_DECLARATION);
        }
      }
      finishCommand(b, command, FROM_COMMAND);
    }
    else if (keyword == ARG) {
      b.advanceLexer();
      if (lineEnd(b)) {
        b.error("Argument name expected");
      }
      else {
        PsiBuilder.Marker declaration = b.mark();
        parseName(b);
        // The '=' must touch the name. In "ARG A =x", the text "=x" is left for finishCommand to
        // report. Only one declaration is read, so "ARG a=1 b=2" also reports " b=2" as
        // unexpected.
        if (b.getTokenType() == EQ && !afterSpace(b)) {
          b.advanceLexer();
          if (continuesWord(b)) parseWordAs(b, ANY_VALUE);
        }
        declaration.done(ARG_DECLARATION);
      }
      finishCommand(b, command, ARG_COMMAND);
    }
    else if (keyword == ENV) {
      b.advanceLexer();
      parseEnvDeclarations(b);
      finishCommand(b, command, ENV_COMMAND);
    }
    else if (keyword == ADD || keyword == COPY) {
      b.advanceLexer();
      parseOptions(b);
      // When the JSON form fails, each white-space-separated word becomes its own FILE_OR_URL.
      if (!parseJsonForm(b)) {
        while (!lineEnd(b)) parseWordAs(b, FILE_OR_URL);
      }
      finishCommand(b, command, ADD_OR_COPY_COMMAND);
    }
    else if (keyword == WORKDIR) {
      b.advanceLexer();
      // The error is added without leaving the branch, so the command node is still closed by
      // finishCommand.
      if (lineEnd(b)) b.error("Path expected");
      while (!lineEnd(b)) parseWordAs(b, FILE_OR_URL);
      finishCommand(b, command, WORKDIR_COMMAND);
    }
    else if (keyword == RUN || keyword == CMD || keyword == ENTRYPOINT || keyword == SHELL || keyword == VOLUME) {
      b.advanceLexer();
      // Of these instructions, only RUN takes options. In "CMD --x", the "--" is read as an
      // ordinary word piece.
      if (keyword == RUN) parseOptions(b);
      if (!parseJsonForm(b)) {
        while (!lineEnd(b)) parseWordPiece(b);
      }
      finishCommand(b, command, keyword == RUN ? RUN_COMMAND : OTHER_COMMAND);
    }
    else if (keyword == ONBUILD) {
      b.advanceLexer();
      if (lineEnd(b)) {
        b.error("Instruction expected");
      }
      else {
        // The inner instruction becomes a command node nested in this OTHER_COMMAND. Its own
        // finishCommand has already reached the line end, so the outer node closes directly.
        // Nesting, as in "ONBUILD ONBUILD RUN x", recurses.
        parseCommand(b);
      }
      command.done(OTHER_COMMAND);
    }
    else if (keyword != null && isKeyword(keyword)) {
      // Other keywords, such as LABEL or EXPOSE, get no structure beyond word pieces and no
      // unexpected-text check.
      b.advanceLexer();
      while (!lineEnd(b)) parseWordPiece(b);
      command.done(OTHER_COMMAND);
    }
    else {
      // An unknown first word swallows its line, and the command marker itself becomes an error
      // element that names that word.
      String word = b.getTokenText();
      while (!lineEnd(b)) b.advanceLexer();
      command.error("Unknown instruction: " + word);
    }
  }

  private static boolean isKeyword(IElementType type) {
    return DockerTokenTypeSets.COMMANDS.contains(type);
  }

  /**
   * Anything left on the line after the parts an instruction takes is reported, and the command
   * node closes before the EOL.
   */
  private static void finishCommand(PsiBuilder b, PsiBuilder.Marker command, IElementType type) {
    if (!lineEnd(b)) {
      PsiBuilder.Marker rest = b.mark();
      while (!lineEnd(b)) b.advanceLexer();
      rest.error("Unexpected text");
    }
    command.done(type);
  }

  private static void parseEnvDeclarations(PsiBuilder b) {
    if (lineEnd(b)) {
      b.error("Variable name expected");
      return;
    }
    PsiBuilder.Marker declaration = b.mark();
    parseName(b);
    // Only a name that '=' touches selects the NAME=value form. For example, "ENV A 1 2" gives one
    // unstructured declaration whose REGULAR_VALUE covers "1 2".
    if (b.getTokenType() != EQ || afterSpace(b)) {
      // ENV NAME value: the rest of the line is the value
      if (!lineEnd(b)) {
        PsiBuilder.Marker value = b.mark();
        while (!lineEnd(b)) parseWordPiece(b);
        value.done(REGULAR_VALUE);
      }
      declaration.done(ENV_UNSTRUCTURED_DECLARATION);
      return;
    }
    // Each pass closes one declaration, so "ENV A=1 B=2" gives two ENV_REGULAR_DECLARATION nodes.
    // In "ENV A=1 B", the B still gets a declaration, with an "'=' expected" error. The loop ends
    // because parseName always consumes at least one token.
    while (true) {
      if (b.getTokenType() == EQ && !afterSpace(b)) {
        b.advanceLexer();
        if (continuesWord(b)) parseWordAs(b, REGULAR_VALUE);
      }
      else {
        b.error("'=' expected");
      }
      declaration.done(ENV_REGULAR_DECLARATION);
      if (lineEnd(b)) return;
      declaration = b.mark();
      parseName(b);
    }
  }

  /**
   * A declared name: the pieces of a word up to '='.
   */
  private static void parseName(PsiBuilder b) {
    // The do-while takes at least one piece, even an '=' or a '--' token, so callers always make
    // progress.
    PsiBuilder.Marker name = b.mark();
    do {
      parseWordPiece(b);
    }
    while (continuesWord(b) && b.getTokenType() != EQ);
    name.done(DECLARED_NAME);
  }

  private static void parseOptions(PsiBuilder b) {
    // Options are only read at this position. The tokens of an option name are advanced as raw
    // tokens, so a '$' in a name builds no variable node.
    while (b.getTokenType() == DASHDASH) {
      PsiBuilder.Marker option = b.mark();
      b.advanceLexer();
      // A bare "--" or "--=x" is reported as missing a name but is still closed as a
      // REGULAR_OPTION.
      if (continuesWord(b) && b.getTokenType() != EQ) {
        PsiBuilder.Marker name = b.mark();
        do {
          b.advanceLexer();
        }
        while (continuesWord(b) && b.getTokenType() != EQ);
        name.done(OPTION_NAME);
      }
      else {
        b.error("Option name expected");
      }
      if (b.getTokenType() == EQ && !afterSpace(b)) {
        b.advanceLexer();
        if (continuesWord(b)) parseWordAs(b, REGULAR_VALUE);
      }
      option.done(REGULAR_OPTION);
    }
  }

  /**
   * ["a", "b"]; anything else (a shell test such as [ -f x ]) is rolled back and read as words.
   */
  private static boolean parseJsonForm(PsiBuilder b) {
    if (b.getTokenType() != LBRACKET) return false;
    PsiBuilder.Marker json = b.mark();
    b.advanceLexer();
    // Each element must be a quoted string, and a comma must be followed by another one. "[]"
    // passes as an empty list, and ["a" "b"] is rolled back.
    while (b.getTokenType() == QUOTE) {
      // An unclosed string ends the line, so the RBRACKET check fails. The rollback then also
      // discards parseString's "Closing quote expected" error.
      if (!parseString(b)) break;
      if (b.getTokenType() != COMMA) break;
      b.advanceLexer();
      if (b.getTokenType() != QUOTE) {
        json.rollbackTo();
        return false;
      }
    }
    if (b.getTokenType() == RBRACKET) {
      b.advanceLexer();
      // Text after ']', as in ["a"] x, makes the whole form roll back, and the line is read as
      // words.
      if (lineEnd(b)) {
        json.done(PARAMETERS_IN_JSON_FORM);
        return true;
      }
    }
    json.rollbackTo();
    return false;
  }

  private static void parseWordAs(PsiBuilder b, IElementType type) {
    PsiBuilder.Marker word = b.mark();
    do {
      parseWordPiece(b);
    }
    while (continuesWord(b));
    // One node spans all adjacent pieces, so a quoted or variable part inside a word does not
    // split it.
    word.done(type);
  }

  private static void parseWordPiece(PsiBuilder b) {
    IElementType type = b.getTokenType();
    if (type == DOLLAR) {
      parseVariable(b);
    }
    else if (type == QUOTE) {
      parseString(b);
    }
    else {
      b.advanceLexer();
    }
  }

  private static void parseVariable(PsiBuilder b) {
    PsiBuilder.Marker variable = b.mark();
    b.advanceLexer();
    // The brace must touch the '$'. This matches the lexer, which after "$ " returns to the outer
    // state without a brace state.
    if (b.getTokenType() == LBRACE && !afterSpace(b)) {
      b.advanceLexer();
      while (!lineEnd(b) && b.getTokenType() != RBRACE) b.advanceLexer();
      if (b.getTokenType() == RBRACE) {
        b.advanceLexer();
      }
      else {
        b.error("'}' expected");
      }
      variable.done(VARIABLE_REF_FULL);
    }
    else if (b.getTokenType() == REGULAR_SYMBOL && !afterSpace(b)) {
      b.advanceLexer();
      variable.done(VARIABLE_REF_SIMPLE);
    }
    else {
      // a lone '$' is plain text
      variable.drop();
    }
  }

  /**
   * A quoted string; false where the line ends before the closing quote.
   */
  private static boolean parseString(PsiBuilder b) {
    PsiBuilder.Marker literal = b.mark();
    b.advanceLexer();
    // Inside quotes, only '$' gets its own structure, and string content tokens are advanced as
    // they are.
    while (!lineEnd(b) && b.getTokenType() != QUOTE) {
      if (b.getTokenType() == DOLLAR) {
        parseVariable(b);
      }
      else {
        b.advanceLexer();
      }
    }
    boolean closed = b.getTokenType() == QUOTE;
    if (closed) {
      b.advanceLexer();
    }
    else {
      b.error("Closing quote expected");
    }
    literal.done(STRING_LITERAL);
    return closed;
  }

  private static boolean lineEnd(PsiBuilder b) {
    return b.eof() || b.getTokenType() == EOL;
  }

  private static boolean afterSpace(PsiBuilder b) {
    // rawLookup sees the white space that getTokenType skips. Line continuations are WHITE_SPACE
    // tokens too, so a word broken by a backslash-newline counts as two words.
    return b.rawLookup(-1) == TokenType.WHITE_SPACE;
  }

  private static boolean continuesWord(PsiBuilder b) {
    return !lineEnd(b) && !afterSpace(b);
  }
}
