/*
 * Supplies the IntelliJ parser definition for the Docker file language. The IDE calls it to get a
 * lexer, a parser, the root node type and the PSI file and element objects for the tree it builds.
 * Each factory method returns a new lexer or parser per call. The other methods return fixed token
 * sets and a fixed spacing answer.
 */
package com.intellij.docker.dockerFile.parser;

import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.docker.dockerFile.DockerPsiFile;
import com.intellij.docker.dockerFile.lexer.DockerLexer;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class DockerParserDefinition implements ParserDefinition {
  /**
   * Node type for the root of every Docker file tree; getFileNodeType returns this one shared
   * instance.
   */
  public static final IFileElementType DOCKER_FILE_TYPE =
    new IFileElementType("DOCKER_FILE_TYPE", DockerLanguage.INSTANCE);

  @NotNull
  public Lexer createLexer(Project project) {
    return new DockerLexer();
  }

  @NotNull
  public PsiParser createParser(Project project) {
    return new DockerFileGeneratedParser();
  }

  @Override
  @NotNull
  public IFileElementType getFileNodeType() {
    return DOCKER_FILE_TYPE;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return DockerTokenTypeSets.COMMENTS;
  }

  @Override
  @NotNull
  public TokenSet getStringLiteralElements() {
    // No token type is treated as a string literal here, so the IDE applies no string-literal
    // handling to any token.
    return TokenSet.EMPTY;
  }

  @Override
  @NotNull
  public PsiElement createElement(ASTNode node) {
    // PSI element creation for every non-file node goes to the element factory in
    // DockerTokenTypes, which picks the class by node type.
    return DockerTokenTypes.Factory.createElement(node);
  }

  @Override
  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new DockerPsiFile(viewProvider);
  }

  @Override
  @NotNull
  public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // MAY for every token pair, so the IDE does not force or forbid whitespace between any two
    // tokens.
    return SpaceRequirements.MAY;
  }
}
