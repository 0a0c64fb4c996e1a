/*
 * Maps tokens from HttpDocCommentLexer to colors. Comment token types get the request comment
 * color, and the five doc-comment tag element types get the tag color. The map is filled once in
 * init and then read for each token by getTokenHighlights.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes
import com.intellij.httpClient.http.request.documentation.comments.lexer.HttpDocCommentLexer
import com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets
import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.tree.IElementType

/**
 * Syntax highlighter for HTTP request doc comments.
 *
 * @see HttpRequestSyntaxHighlighter
 */
object HttpRequestDocCommentsSyntaxHighlighter : SyntaxHighlighterBase() {

  /**
   * Maps each token type to its color key. It is filled only in init and only read afterwards; if
   * a later fillMap call lists the same token type, it replaces the earlier entry.
   */
  private val attributes: MutableMap<IElementType, TextAttributesKey> = LinkedHashMap()

  init {
    fillMap(attributes, HttpRequestTokenTypeSets.COMMENTS, HttpRequestSyntaxHighlighter.HTTP_REQUEST_COMMENT)

    fillMap(attributes, HttpRequestSyntaxHighlighter.HTTP_REQUEST_DOC_COMMENT_TAG,
            HttpDocCommentElementTypes.NO_COOKIE_JAR,
            HttpDocCommentElementTypes.NO_LOG_RESPONSE,
            HttpDocCommentElementTypes.NO_REDIRECT,
            HttpDocCommentElementTypes.USE_OS_CREDENTIALS,
            HttpDocCommentElementTypes.NAME)
  }

  /**
   * Returns a new lexer on each call, so callers do not share lexer state.
   */
  override fun getHighlightingLexer(): Lexer = HttpDocCommentLexer()

  override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> {
    // Token types missing from the map look up as null, which pack turns into an empty array, so
    // they get no highlighting.
    return pack(attributes[tokenType])
  }
}
