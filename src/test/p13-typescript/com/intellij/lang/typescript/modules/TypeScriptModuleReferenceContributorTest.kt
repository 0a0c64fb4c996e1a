/*
 * Opens temporary TypeScript projects and calls the registered module reference contributors
 * directly. It covers resolution of named imports, references for module names that are not
 * relative, and file completion for a relative path with and without allowJs.
 */
package com.intellij.lang.typescript.modules

import com.intellij.javascript.JSModuleBaseReference
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered contributor finds the module of a TypeScript import path with TypeScript's extensions, so an imported name
 * resolves to the function the module exports; a name from a module that is not found resolves to its import. A module name
 * that is not a relative path gets one reference of the ambient module kind.
 */
class TypeScriptModuleReferenceContributorTest {
  @Test
  fun `an imported name of a TypeScript file resolves to the export of its module`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("m.ts"), "export function a() {}\n")
    Files.writeString(folder.resolve("a.ts"), "import {a} from \"./m\";\nimport {x} from './missing';\na(); x();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val module = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("m.ts"))!!)!!
    val file = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!
    // Keyed by text. If a text occurs more than once, associateBy keeps the last occurrence, which
    // here is the call in the final line.
    val references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).associateBy { it.text }

    // Any registered contributor of that class that applies to a.ts is enough.
    assertTrue(JSModuleReferenceContributor.EP_NAME.extensionList.any { it is TypeScriptModuleReferenceContributor && it.isApplicable(file) })
    // a resolves through the import to the function declared in m.ts, not to its own specifier.
    assertEquals(PsiTreeUtil.findChildOfType(module, JSFunction::class.java), references.getValue("a").resolve())
    // ./missing finds no file, so x stops at its import specifier.
    assertInstanceOf(ES6ImportSpecifier::class.java, references.getValue("x").resolve())
  }

  @Test
  fun `a module name that is not a relative path gets a reference to an ambient module`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.ts"), "import {f} from \"lib\";\nf();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!
    // The parent of the leaf at the opening quote is the string literal that holds the module
    // name.
    val literal = file.findElementAt(file.text.indexOf("\"lib"))!!.parent
    val contributor = JSModuleReferenceContributor.EP_NAME.findExtensionOrFail(TypeScriptExternalModuleReferenceContributor::class.java)

    // The check compares weights, so the reference's module kind shows up as TS_MODULE's weight.
    assertEquals(listOf(JSModuleBaseReference.ModuleTypes.TS_MODULE.weight()),
                 contributor.getAllReferences("lib", literal, 1, null).map { (it as JSModuleBaseReference).weight })
    // Names starting with ./ or ../ get no reference from this contributor.
    assertEquals(0, contributor.getAllReferences("./lib", literal, 1, null).size)
    assertEquals(0, contributor.getAllReferences("../lib", literal, 1, null).size)
  }

  @Test
  fun `completion of a module path offers the files a TypeScript import can name`(@TempDir folder: Path) {
    // Two identical folders, except that js gets a tsconfig with allowJs.
    for (dir in listOf("plain", "js")) {
      Files.createDirectories(folder.resolve("$dir/lib"))
      Files.writeString(folder.resolve("$dir/m.ts"), "export const m = 1;\n")
      Files.writeString(folder.resolve("$dir/b.js"), "export const b = 1;\n")
      Files.writeString(folder.resolve("$dir/a.ts"), "import {m} from \"./m\";\n")
    }
    Files.writeString(folder.resolve("js/tsconfig.json"), "{\"compilerOptions\": {\"allowJs\": true}}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val contributor = JSModuleReferenceContributor.EP_NAME.findExtensionOrFail(TypeScriptModuleReferenceContributor::class.java)
    // Re-reads a.ts in the given folder on each call and finds the host literal at its opening
    // quote, so both folders go through the same lookup.
    fun variants(dir: String): Set<String> {
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("$dir/a.ts"))!!)!!
      val host = file.findElementAt(file.text.indexOf("\"./m"))!!.parent
      // The last reference returned is cast to FileReference. Its variants are the entries
      // completion would offer, reduced to their names.
      val reference = contributor.getAllReferences("./m", host, 1, null).last() as FileReference
      return reference.variants.map { (it as PsiFileSystemItem).name }.toSet()
    }

    // the importing file itself is not offered; JavaScript files only where the config allows them
    assertEquals(setOf("lib", "m.ts"), variants("plain"))
    // Only the allowJs folder adds b.js, while lib, a folder, is offered in both.
    assertEquals(setOf("lib", "m.ts", "b.js"), variants("js"))
  }
}
