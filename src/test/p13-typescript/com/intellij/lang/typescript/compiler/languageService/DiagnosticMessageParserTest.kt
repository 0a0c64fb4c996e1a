/*
 * Tests how tsserver diagnostic messages are split into plain-text and code fragments by message
 * templates. Each template is keyed by the diagnostic code, and each split line also records its
 * indent. The tests cover the bundled English templates and a version whose templates cannot be
 * downloaded. They also cover the locale files that a language service folder supplies, which are
 * tried before the bundled English ones. A message that does not fit its template is kept line by
 * line as NotParsed fragments.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.util.registry.Registry
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

class DiagnosticMessageParserTest {
  @Test
  fun `a tsserver message with a chained detail splits into code and text by the bundled templates`(@TempDir folder: Path) {
    // The parser needs a project, so each test opens one on its own folder.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val message = "Type '{ a: string; }' is not assignable to type 'B'.\n" +
                  "  Property 'b' is missing in type '{ a: string; }' but required in type 'B'."

    val items = DiagnosticMessageWithConcatenatedItemsParser.parse(message, 2322, project, null)

    // The detail line's indent of 2 comes from its two leading spaces.
    assertEquals(listOf(0, 2), items.map { it.indent })
    assertEquals(listOf(Fragment.PlainText("Type '"), Fragment.Code("{ a: string; }"), Fragment.PlainText("' is not assignable to type '"),
                        Fragment.Code("B"), Fragment.PlainText("'.")), items[0].fragments)
    // the detail line has no code of its own: it is found by its text
    assertEquals(listOf("b", "{ a: string; }", "B"), items[1].fragments.filterIsInstance<Fragment.Code>().map { it.text })
  }

  @Test
  fun `a message with text after its template is not split into code but kept line by line`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    val items = DiagnosticMessageWithConcatenatedItemsParser.parse("Type 'x' is not assignable to type 'y'. Did you mean 'z'?\n  details",
                                                                   2322, project, null)

    // Text left over after the template, here the "Did you mean" question, makes the whole message
    // fall back to NotParsed fragments, one per line.
    assertEquals(listOf(Fragment.NotParsed("Type 'x' is not assignable to type 'y'. Did you mean 'z'?"), Fragment.NotParsed("details")),
                 items.flatMap { it.fragments })
    assertEquals(listOf(0, 2), items.map { it.indent })
  }

  // a service of another version than 5.2.2 asks for the English templates of its version; where they can't be downloaded
  // (the address points at a closed port of this machine), the bundled templates split the message
  @Test
  fun `a message of another TypeScript version is split by the bundled templates`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Binding port 0 picks a free port, and closing the socket leaves that port closed when the
    // templates are requested.
    val closedPort = ServerSocket(0).use { it.localPort }
    // The escaped dollar keeps "${version}" as literal text in the URL.
    Registry.get("ts.highlightCodeInErrorTooltips.diagnosticMessages.url").setValue("http://localhost:$closedPort/v\${version}.json")

    val items = DiagnosticMessageWithConcatenatedItemsParser.parse("Cannot find name 'foo'.", 2304, project,
                                                                   LanguageServiceInfo(folder.toString(), "5.0.4", null))

    assertEquals(listOf(Fragment.PlainText("Cannot find name '"), Fragment.Code("foo"), Fragment.PlainText("'.")), items.single().fragments)
  }

  @Test
  fun `the templates of the service's locale come first`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val service = Files.createDirectories(folder.resolve("typescript/lib/de"))
    Files.writeString(service.resolve("diagnosticMessages.generated.json"),
                      """{"Cannot_find_name_0_2304": "Der Name \"{0}\" wurde nicht gefunden."}""")
    // The service folder is typescript/lib, and the locale "de" selects the de subfolder written
    // above.
    val info = LanguageServiceInfo(service.parent.toString(), "5.2.2", "de")

    val items = DiagnosticMessageWithConcatenatedItemsParser.parse("Der Name \"foo\" wurde nicht gefunden.", 2304, project, info)

    assertEquals(listOf(Fragment.PlainText("Der Name \""), Fragment.Code("foo"), Fragment.PlainText("\" wurde nicht gefunden.")),
                 items.single().fragments)
  }

  // a code part that spans lines (a type printed over several lines) before the code at the template's end
  @Test
  fun `a code part over several lines is followed by the last code part once`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val service = Files.createDirectories(folder.resolve("typescript/lib/de"))
    // In this template, {0} is followed directly by text, so the code part can stretch over
    // several lines.
    Files.writeString(service.resolve("diagnosticMessages.generated.json"), """{"Type_0_is_not_assignable_to_type_1_2322": "Typ {0} passt nicht zu {1}"}""")

    val items = DiagnosticMessageWithConcatenatedItemsParser.parse("Typ {\n  a: string;\n} passt nicht zu B", 2322, project,
                                                                   LanguageServiceInfo(service.parent.toString(), "5.2.2", "de"))

    // The multi-line type becomes one Code fragment, and B, at the end of the template, appears
    // only once.
    assertEquals(listOf(Fragment.PlainText("Typ "), Fragment.Code("{\n  a: string;\n}"), Fragment.PlainText(" passt nicht zu "), Fragment.Code("B")),
                 items.single().fragments)
  }
}
