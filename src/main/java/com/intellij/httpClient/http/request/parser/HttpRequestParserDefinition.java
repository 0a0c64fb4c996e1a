/*
 * Connects the HTTP request language to the platform's parsing pipeline. It supplies a new lexer
 * and parser on each call, names the root node type for request files, and declares which tokens
 * are comments. When parsed nodes become PSI, createElement sends doc-comment nodes and ordinary
 * request nodes to two separate element factories. createFile wraps the view provider in the
 * request file PSI.
 */
package com.intellij.httpClient.http.request.parser;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocElementType;
import com.intellij.httpClient.http.request.lexer.HttpRequestFileLexer;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class HttpRequestParserDefinition implements ParserDefinition {

  /**
   * A single shared root element type. getFileNodeType returns it, tying the parsed tree of every
   * request file to this language.
   */
  public static final IFileElementType HTTP_REQUEST_FILE_TYPE =
    new IFileElementType("HTTP_REQUEST_FILE_TYPE", HttpRequestLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new HttpRequestFileLexer();
  }

  @Override
  public @NotNull PsiParser createParser(@SuppressWarnings("UnusedParameters") Project project) {
    return new HttpRequestFileParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return HTTP_REQUEST_FILE_TYPE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return HttpRequestTokenTypeSets.COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // An empty set, so no token type is reported to the platform as a string literal.
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    // Doc-comment nodes are recognized by the class of their element type. Every other node goes
    // to the request element factory, which has to know that node's type.
    return type instanceof HttpDocElementType
           ? HttpDocCommentElementTypes.Factory.createElement(node)
           : HttpRequestElementTypes.Factory.createElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull
                                     FileViewProvider viewProvider) {
    return new HttpRequestPsiFile(viewProvider);
  }

  @Override
  public @NotNull SpaceRequirements spaceExistenceTypeBetweenTokens(@SuppressWarnings("UnusedParameters") ASTNode left,
                                                                    @SuppressWarnings("UnusedParameters") ASTNode right) {
    // Any two adjacent tokens may be written with or without whitespace between them, so no
    // spacing is ever required.
    return SpaceRequirements.MAY;
  }
}
