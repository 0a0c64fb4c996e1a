/*
 * Tests the helpers that read a function signature and its result type out of TypeScript symbol
 * display parts. One test takes the parts from a real tsserver completionEntryDetails reply. The
 * others build the parts by hand to check skipped descriptions, nested function types and an
 * unclosed parameter list. signatureAndResultType combines the helpers in the order that reading a
 * completion entry needs.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSymbolDisplayPart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CompletionSignatureTest {
  /**
   * Each argument is "text|kind", so "(|punctuation" becomes a part with text "(" and kind
   * "punctuation".
   */
  private fun parts(vararg textAndKind: String): Array<TypeScriptSymbolDisplayPart> =
    textAndKind.map { it.split('|') }.map { (text, kind) ->
      TypeScriptSymbolDisplayPart().also { part -> part.text = text; part.kind = kind }
    }.toTypedArray()

  /** The reading the completion entry does: the parameter list and the result type after it. */
  private fun signatureAndResultType(parts: Array<TypeScriptSymbolDisplayPart>): Pair<String, String?> {
    // Starts after a leading parenthesised description, if there is one; the ':' search below
    // starts here as well.
    val start = skipDescriptionBraces(parts)
    // Looks for the first '(' outside brackets from start, then skips whitespace parts to reach
    // the parameter list.
    val parameters = skipWhitespaces(parts, TypeScriptLanguageServiceResponseParser.waitSymbolWithoutBrace(parts, start, '('))
    val signature = StringBuilder()
    readFunctionSignature(parts, parameters, signature)
    val resultStart = TypeScriptLanguageServiceResponseParser.waitSymbolWithoutBrace(parts, start, ':')
    // When no ':' outside brackets is found, the result type is null.
    val result = if (TypeScriptLanguageServiceResponseParser.isInvalidPlace(parts, resultStart)) null
    else TypeScriptLanguageServiceResponseParser.readRestText(parts, resultStart)
    return signature.toString() to result
  }

  @Test
  @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `completion details from tsserver give the signature and the result type`(@TempDir folder: Path) {
    val file = folder.resolve("a.ts")
    val text = "function greet(name: string, times?: number): string { return name; }\ngre"
    Files.writeString(file, text)
    // use closes the server when the block ends, even when an assertion fails.
    TsServer.start().use { server ->
      server.send("open", JsonObject().apply { addProperty("file", file.toString()); addProperty("fileContent", text) })
      val details = server.request("completionEntryDetails", JsonObject().apply {
        addProperty("file", file.toString())
        addProperty("line", 2)
        addProperty("offset", 4)
        add("entryNames", JsonArray().apply { add("greet") })
      })
      val displayParts = details["body"].asJsonArray[0].asJsonObject["displayParts"]
      val parts = Gson().fromJson(displayParts, Array<TypeScriptSymbolDisplayPart>::class.java)

      assertEquals("(name: string, times?: number)" to "string", signatureAndResultType(parts))
    }
  }

  @Test
  fun `a leading description in parentheses is skipped and function types nest`() {
    val parts = parts("(|punctuation", "method|text", ")|punctuation", " |space", "run|methodName", "(|punctuation",
                      "cb|parameterName", ":|punctuation", " |space", "(|punctuation", ")|punctuation", " |space", "=>|punctuation",
                      " |space", "void|keyword", ")|punctuation", ":|punctuation", " |space", "number|keyword")
    // The description is "(method)", so reading continues at index 3, the space after its ')'.
    assertEquals(3, skipDescriptionBraces(parts))
    // The parentheses of the callback type nest, so its ')' and '=>' stay in the signature, and
    // the result type comes from the ':' after the outer ')'.
    assertEquals("(cb: () => void)" to "number", signatureAndResultType(parts))
  }

  @Test
  fun `an unclosed parameter list is closed and reported as not found`() {
    val parts = parts("(|punctuation", "a|parameterName", ":|punctuation", " |space", "string|keyword")
    val signature = StringBuilder()
    // Starting after the '(' and finding no ')', the reader appends one itself and returns -1.
    assertEquals(-1, readFunctionSignature(parts, 1, signature))
    assertEquals("(a: string)", signature.toString())
    // An unclosed description also yields -1.
    assertEquals(-1, skipDescriptionBraces(parts("(|punctuation", "x|text")))
  }
}
