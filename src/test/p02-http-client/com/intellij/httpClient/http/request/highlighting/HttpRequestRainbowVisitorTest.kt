/*
 * Checks the rainbow highlighting of .http files. It loads the registry and takes the one
 * registered rainbow visitor, then runs a clone of it over every PSI element of a parsed sample.
 * Each highlight's start offset is mapped to its forced colour key, and the keys found at the
 * names' offsets are compared.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightVisitor
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.SyntaxTraverser
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class HttpRequestRainbowVisitorTest {
  // The registered rainbow visitor gives a file variable and its use one colour, and each
  // query parameter name its own.
  @Test
  fun `a file variable and its use share a rainbow colour`() {
    Registry.ensureLoaded()
    // single() fails unless exactly one registered highlight visitor is an
    // HttpRequestRainbowVisitor; analyze and visit then run on the clone, not on the registered
    // instance.
    val visitor = ExtensionPointName<HighlightVisitor>("com.intellij.highlightVisitor").extensionList
      .filterIsInstance<HttpRequestRainbowVisitor>().single().clone()
    val text = "@host = localhost\n\nGET http://{{host}}/a?id=1&name=2&id=3\n"
    val file = HttpRequestTestFiles.parse(text)
    val infos = ArrayList<HighlightInfo>()
    visitor.analyze(file, true, infos) { SyntaxTraverser.psiTraverser(file).forEach(visitor::visit) }

    val keys = infos.associate { it.startOffset to it.forcedTextAttributesKey }
    // Looks up a name by its first offset at or after from. For host, from=0 finds the declaration
    // in "@host", and from=indexOf("{{") finds the use in the URL. A missing offset fails with the
    // whole offset-to-key map in the message.
    fun key(name: String, from: Int = 0) = keys[text.indexOf(name, from)] ?: error("no colour for $name at ${text.indexOf(name, from)}: $keys")
    assertEquals(key("host"), key("host", text.indexOf("{{")))
    assertEquals(key("id"), key("id", text.indexOf("&id")))
    assertNotEquals(key("id"), key("name"))
  }
}
