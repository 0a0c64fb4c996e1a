/*
 * Each test builds a small TypeScript project in the temporary folder, opens it through the
 * launcher, finds the registered local inspection with short name TypeScriptCheckImport, and runs
 * its visitor over every element of src/main.ts. problems() writes the same tsconfig.json,
 * package.json and three library modules every time, then the test's own main.ts. It returns each
 * problem as the element's text paired with its description template, and it keeps the raw
 * descriptors in results. A test must therefore call problems() before reading fixes from results;
 * the last test also applies a fix and reads tsconfig.json back.
 */
package com.intellij.lang.javascript.modules

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * The registered TypeScript import check over a project with a tsconfig.json: what an import names must resolve,
 * a package must be declared in package.json.
 */
class TypeScriptCheckImportInspectionTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Holds the descriptors of the latest problems() call only, so it is meaningful only after that
   * call.
   */
  private var results: List<ProblemDescriptor> = emptyList()

  private fun write(path: String, text: String) {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  /**
   * Whatever main.ts imports resolves against the fixed files written here, so every test shares
   * the same library modules.
   */
  private fun problems(text: String): List<Pair<String, String>> {
    write("tsconfig.json", """{"compilerOptions": {"moduleResolution": "node"}, "include": ["src"]}""")
    write("package.json", """{"name": "app", "dependencies": {}}""")
    write("src/lib/nodefault.ts", "export const a = 1;\n")
    // legacy.ts has an `export =` assignment and no default export, the case that gets the
    // esModuleInterop fix.
    write("src/lib/legacy.ts", "declare const legacy: number;\nexport = legacy;\n")
    write("src/lib/util.ts", "export function helper() {}\nexport default 1;\n")
    write("src/main.ts", text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/main.ts").toString())!!
    val file = PsiManager.getInstance(project).findFile(main)!!
    // The inspection is picked from all extensions of the localInspection point by short name;
    // single() throws if none or more than one match.
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<LocalInspectionTool>().single { it.shortName == "TypeScriptCheckImport" }
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, true)
    val visitor = inspection.buildVisitor(holder, true)
    // accept only visits the element itself, so visit recurses depth-first into the children to
    // reach every import in the file.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    // Saved before returning, so a test can reach the fixes behind the pairs.
    results = holder.results
    // For example, an unknown name gives "nope" to "Cannot resolve symbol 'nope'".
    return holder.results.map { it.psiElement.text to it.descriptionTemplate }
  }

  @Test
  fun `an import of a file that exists passes, one of a missing file is reported on the path`() {
    // util.ts declares both a named and a default export, so neither import is reported.
    assertEquals(emptyList<Any>(), problems("import {helper} from \"./lib/util\";\nimport u from \"./lib/util\";\n"))
    // The problem sits on the from clause, so its element text includes the keyword and the quoted
    // path.
    assertEquals(listOf("from \"./lib/gone\"" to "Cannot resolve file 'gone'"), problems("import {helper} from \"./lib/gone\";\n"))
  }

  @Test
  fun `a name the module does not export and a default import of a module without one are reported`() {
    assertEquals(listOf("nope" to "Cannot resolve symbol 'nope'", "x" to "Default export is not declared in imported module"),
                 problems("import {nope} from \"./lib/util\";\nimport x from \"./lib/nodefault\";\n"))
  }

  @Test
  fun `a package missing from package json gets the install fixes, a core module without its typings`() {
    // The dependencies object is empty, so left-pad is unlisted; fs is a core module, reported for
    // its missing typings instead.
    assertEquals(listOf("from \"left-pad\"" to "Module 'left-pad' is not listed in package.json dependencies",
                        "from \"fs\"" to "TypeScript definitions for 'fs' are not installed"),
                 problems("import lp from \"left-pad\";\nimport * as fs from \"fs\";\n"))
    // results.first() is the left-pad problem, since the visitor walks main.ts top to bottom.
    assertEquals(listOf("Install module", "Install module as a dev dependency"), results.first().fixes!!.map { it.familyName })
  }

  @Test
  fun `a default import of an export-assignment module gets the fix that turns on esModuleInterop in tsconfig`() {
    assertEquals(listOf("l" to "Default export is not declared in imported module"), problems("import l from \"./lib/legacy\";\n"))
    val fix = results.single().fixes!!.single() as LocalQuickFix
    assertEquals("Enable 'esModuleInterop' in tsconfig.json", fix.familyName)
    // applyFix rewrites tsconfig.json on disk; the expected text puts esModuleInterop first inside
    // compilerOptions and leaves the rest unchanged.
    fix.applyFix(results.single().psiElement.project, results.single())
    assertEquals("""{"compilerOptions": {"esModuleInterop": true,"moduleResolution": "node"}, "include": ["src"]}""",
                 folder.resolve("tsconfig.json").readText())
  }
}
