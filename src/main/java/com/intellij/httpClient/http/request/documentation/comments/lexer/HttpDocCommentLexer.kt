/*
 * A lexer that keeps no state over one range of the buffer. Each advance starts at the previous
 * token's end and emits either a known tag keyword or a LINE_COMMENT run. An `@` that does not
 * start a known tag becomes the first character of a comment run.
 */
package com.intellij.httpClient.http.request.documentation.comments.lexer

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.lexer.LexerBase
import com.intellij.psi.tree.IElementType

/**
 * Splits the lines of a doc comment for highlighting: a known tag keyword ("@no-redirect") is a
 * token of its own, everything else is comment text.
 */
class HttpDocCommentLexer : LexerBase() {
  private var buffer: CharSequence = ""
  private var bufferEnd = 0
  private var tokenStart = 0
  private var tokenEnd = 0
  private var tokenType: IElementType? = null

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    bufferEnd = endOffset
    // Setting tokenEnd to the start lets advance begin the first token there.
    tokenEnd = startOffset
    advance()
  }

  /**
   * Always 0: no state carries over between tokens.
   */
  override fun getState(): Int = 0

  override fun getTokenType(): IElementType? = tokenType

  override fun getTokenStart(): Int = tokenStart

  override fun getTokenEnd(): Int = tokenEnd

  override fun advance() {
    tokenStart = tokenEnd
    if (tokenStart >= bufferEnd) {
      tokenType = null
      return
    }
    if (buffer[tokenStart] == '@') {
      var end = tokenStart + 1
      // Tag names take letters, digits and `-`; `@no-redirect x` yields NO_REDIRECT for
      // `@no-redirect`, while `@nothing` is not in TAGS and becomes comment text.
      while (end < bufferEnd && (buffer[end].isLetterOrDigit() || buffer[end] == '-')) end++
      val tag = TAGS[buffer.subSequence(tokenStart + 1, end).toString()]
      if (tag != null) {
        tokenEnd = end
        tokenType = tag
        return
      }
    }
    // Comment text runs up to the next '@' (a possible tag) or the end of the line.
    var end = tokenStart + 1
    // The check looks at the previous character, so a newline ends the run that contains it; each
    // run has at least one character, so the lexer always moves forward.
    while (end < bufferEnd && buffer[end] != '@' && buffer[end - 1] != '\n') end++
    tokenEnd = end
    tokenType = HttpRequestElementTypes.LINE_COMMENT
  }

  override fun getBufferSequence(): CharSequence = buffer

  override fun getBufferEnd(): Int = bufferEnd

  private companion object {
    val TAGS: Map<String, IElementType> = mapOf(
      "name" to HttpDocCommentElementTypes.NAME,
      "no-redirect" to HttpDocCommentElementTypes.NO_REDIRECT,
      "no-log" to HttpDocCommentElementTypes.NO_LOG_RESPONSE,
      "no-cookie-jar" to HttpDocCommentElementTypes.NO_COOKIE_JAR,
      "use-os-credentials" to HttpDocCommentElementTypes.USE_OS_CREDENTIALS,
    )
  }
}
