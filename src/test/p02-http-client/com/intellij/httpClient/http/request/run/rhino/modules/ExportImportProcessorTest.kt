/*
 * Feeds module source to ExportImportProcessor and destructures what process() returns: the
 * exports, the imports, and the script with import and export syntax taken out. The tests cover
 * default, renamed, namespace and plain named imports, an export list that names a default, and
 * the offset reported for a malformed import.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ExportImportProcessorTest {
  // Handler scripts import from modules; imports are cut out and exports recorded.
  @Test
  fun `imports and exports are read and removed from the script`() {
    val (exports, imports, script) = ExportImportProcessor("""
      import def, { a as b, c } from "./lib.js";
      import * as ns from './other';
      export function f() { return "import x from 'y'"; }
      export { b as d };
      export default 42;
    """.trimIndent()).process()

    assertEquals(listOf("./lib.js", "./other"), imports.map { it.from.value })
    assertEquals("def", imports[0].defaultName?.value)
    assertEquals(listOf("a" to "b", "c" to "c"), imports[0].itemDescriptors.map { it.importName.value to it.runtimeName.value })
    assertEquals("ns", imports[1].namespace?.value)
    assertEquals(listOf("f" to "f", "b" to "d"), exports.filter { !it.isDefault }.map { it.runtimeName.value to it.exportName.value })
    assertEquals(1, exports.count { it.isDefault })
    // Each line is trimmed at the start so indentation does not matter; the import lines become
    // empty, the "import" text inside the string in f is left alone, and the default export
    // becomes a var.
    assertEquals("\n\nfunction f() { return \"import x from 'y'\"; }\n\nvar __default_export__ = 42;", script.lines().joinToString("\n") { it.trimStart() })
  }

  @Test
  fun `a default export given in an export list meets a default import`() {
    val exports = ExportImportProcessor("function main() {}\nexport { main as default };").process().exports
    val import = ExportImportProcessor("import main from './lib';").process().imports.single()
    // The default import is expected to meet the export listed as default, giving an empty result
    // from match.
    assertEquals(emptyList<Any>(), import.match(exports))
    assertEquals(listOf("main"), exports.filter { it.isDefault }.map { it.runtimeName.value })
  }

  @Test
  fun `an import without a module path is an error at its offset`() {
    val error = assertThrows<ExportImportProcessingException> { ExportImportProcessor("let a = 1;\nimport { a } from ;").process() }
    // "let a = 1;\n" is 11 characters, so offset 29 is the ";" where the module path should stand.
    assertEquals(29, error.offset)
  }
}
