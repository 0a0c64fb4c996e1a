/*
 * Every token and node type is a plain IElementType of the Dockerfile language, except
 * LineBreakType, whose tree leaves become white space. The lexer recognises a keyword by
 * upper-casing the word and comparing it with each COMMANDS type's toString, which is the name
 * given here. So a keyword constant's name has to be the keyword itself. Factory hands each node
 * the parser builds to DockerPsiElements for its PSI class.
 */
package com.intellij.docker.dockerFile.lexer;

import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiElements;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILeafElementType;

import org.jetbrains.annotations.NotNull;

/**
 * The Dockerfile's token types (instruction keywords are named by their keyword, e.g. FROM) and the
 * element types of the nodes the parser builds.
 */
public interface DockerTokenTypes {
  /**
   * The lexer compares an upper-cased word with this debug name, so "from" and "From" also lex as
   * FROM.
   */
  IElementType FROM = keyword("FROM");
  IElementType RUN = keyword("RUN");
  IElementType CMD = keyword("CMD");
  IElementType LABEL = keyword("LABEL");
  IElementType MAINTAINER = keyword("MAINTAINER");
  IElementType EXPOSE = keyword("EXPOSE");
  IElementType ENV = keyword("ENV");
  IElementType ADD = keyword("ADD");
  IElementType COPY = keyword("COPY");
  IElementType ENTRYPOINT = keyword("ENTRYPOINT");
  IElementType VOLUME = keyword("VOLUME");
  IElementType USER = keyword("USER");
  IElementType WORKDIR = keyword("WORKDIR");
  IElementType ARG = keyword("ARG");
  IElementType ONBUILD = keyword("ONBUILD");
  IElementType STOPSIGNAL = keyword("STOPSIGNAL");
  IElementType HEALTHCHECK = keyword("HEALTHCHECK");
  IElementType SHELL = keyword("SHELL");

  /**
   * AS is not in COMMANDS, so the lexer never produces it. The parser remaps the word "as" that
   * follows FROM's image name to this type.
   */
  IElementType AS = keyword("AS");
  /**
   * The lexer emits this for a whole comment line. Inside a continued instruction, the token also
   * takes in the line break, so the instruction goes on.
   */
  IElementType COMMENT = token("COMMENT");
  /**
   * A line break: it ends an instruction for the parser, and in the tree it is white space, as completion reads line starts.
   */
  IElementType EOL = new LineBreakType();
  /**
   * The lexer uses this type for a plain word, for a name after '$' or inside braces, and for a
   * brace modifier such as ":-default".
   */
  IElementType REGULAR_SYMBOL = token("REGULAR_SYMBOL");
  /**
   * Double and single quotes share this type. The lexer's state, not the token, records which kind
   * of string is open.
   */
  IElementType QUOTE = token("QUOTE");
  IElementType STRING_CONTENT = token("STRING_CONTENT");
  IElementType DOLLAR = token("DOLLAR");
  IElementType LBRACE = token("LBRACE");
  IElementType RBRACE = token("RBRACE");
  IElementType LBRACKET = token("LBRACKET");
  IElementType RBRACKET = token("RBRACKET");
  IElementType COMMA = token("COMMA");
  IElementType EQ = token("EQ");
  /**
   * The lexer emits this only for "--" at the buffer start or after a blank; "a--b" stays one
   * REGULAR_SYMBOL.
   */
  IElementType DASHDASH = token("DASHDASH");

  /**
   * The types from here on are nodes built by the parser. ONBUILD and every instruction without
   * its own command type become OTHER_COMMAND.
   */
  IElementType FROM_COMMAND = element("FROM_COMMAND");
  IElementType RUN_COMMAND = element("RUN_COMMAND");
  IElementType ENV_COMMAND = element("ENV_COMMAND");
  IElementType ARG_COMMAND = element("ARG_COMMAND");
  IElementType ADD_OR_COPY_COMMAND = element("ADD_OR_COPY_COMMAND");
  IElementType WORKDIR_COMMAND = element("WORKDIR_COMMAND");
  IElementType OTHER_COMMAND = element("OTHER_COMMAND");
  IElementType FROM_STAGE_DECLARATION = element("FROM_STAGE_DECLARATION");
  /**
   * DECLARED_NAME, ANY_VALUE and OPTION_NAME get no PSI class of their own, and readers find them
   * by this type.
   */
  IElementType DECLARED_NAME = element("DECLARED_NAME");
  IElementType NAME_CHAIN = element("NAME_CHAIN");
  IElementType ARG_DECLARATION = element("ARG_DECLARATION");
  IElementType ANY_VALUE = element("ANY_VALUE");
  IElementType ENV_REGULAR_DECLARATION = element("ENV_REGULAR_DECLARATION");
  IElementType ENV_UNSTRUCTURED_DECLARATION = element("ENV_UNSTRUCTURED_DECLARATION");
  IElementType REGULAR_VALUE = element("REGULAR_VALUE");
  IElementType REGULAR_OPTION = element("REGULAR_OPTION");
  IElementType OPTION_NAME = element("OPTION_NAME");
  IElementType PARAMETERS_IN_JSON_FORM = element("PARAMETERS_IN_JSON_FORM");
  IElementType STRING_LITERAL = element("STRING_LITERAL");
  /**
   * The parser uses FILE_OR_URL both for ADD/COPY arguments and for WORKDIR's path words.
   */
  IElementType FILE_OR_URL = element("FILE_OR_URL");
  IElementType VARIABLE_REF_SIMPLE = element("VARIABLE_REF_SIMPLE");
  IElementType VARIABLE_REF_FULL = element("VARIABLE_REF_FULL");

  /**
   * keyword, token and element build the same kind of IElementType; the three names only group the
   * constants.
   */
  private static IElementType keyword(@NotNull String keyword) {
    return new IElementType(keyword, DockerLanguage.INSTANCE);
  }

  private static IElementType token(@NotNull String name) {
    return new IElementType(name, DockerLanguage.INSTANCE);
  }

  private static IElementType element(@NotNull String name) {
    return new IElementType(name, DockerLanguage.INSTANCE);
  }

  /**
   * The type of line breaks, whose tree leaves are white space.
   */
  final class LineBreakType extends IElementType implements ILeafElementType {
    private LineBreakType() {
      super("EOL", DockerLanguage.INSTANCE);
    }

    /**
     * Only leaves are affected. The parser still sees the EOL type while building, and only the
     * finished tree holds white space there.
     */
    @Override
    public @NotNull ASTNode createLeafNode(@NotNull CharSequence leafText) {
      return new PsiWhiteSpaceImpl(this, leafText);
    }
  }

  /**
   * Creates the PSI element of a node the parser built.
   */
  final class Factory {
    public static @NotNull PsiElement createElement(@NotNull ASTNode node) {
      // This is a Java-side entry point that delegates to the @JvmStatic Kotlin factory.
      return DockerPsiElements.createElement(node);
    }
  }
}
