/*
 * Lays out a node_modules package "lib" whose package.json points its types at index.d.ts, and a
 * main.ts that imports from it. It then opens the root as a project. Inside a read action on
 * main.ts, it looks up symbols through WebJSResolveUtil by module name, symbol name and required
 * PSI class. Only an exported symbol of the asked class in an existing package is found.
 */
package com.intellij.javascript.web.js

import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The web frameworks' lookup of a symbol that a package in node_modules exports, of the class asked for, cached per file.
 */
class WebJSResolveUtilTest {
  @Test
  fun `a symbol exported by a package is found by name and class`(@TempDir root: Path) {
    val lib = Files.createDirectories(root.resolve("node_modules/lib"))
    Files.writeString(lib.resolve("package.json"), """{"name": "lib", "types": "index.d.ts"}""")
    // version is exported and hidden is not, while both have the same type.
    Files.writeString(lib.resolve("index.d.ts"), "export declare const version: string;\ndeclare const hidden: string;\n")
    val main = Files.writeString(root.resolve("main.ts"), "import {version} from 'lib';\n")
    // The main file is found in the virtual file system before the project opens.
    val vFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    ReadAction.run<RuntimeException> {
      val file = PsiManager.getInstance(project).findFile(vFile)!!
      // Returns the found element's text, or null when nothing is found.
      fun resolve(module: String, name: String, symbolClass: Class<out com.intellij.psi.PsiElement>) =
        WebJSResolveUtil.resolveSymbolFromNodeModule(file, module, name, symbolClass)?.text
      // The text is that of the variable alone, not the whole declaration statement.
      assertEquals("version: string", resolve("lib", "version", JSVariable::class.java))
      // not exported, of another class, or no such package: nothing
      assertEquals(listOf(null, null, null), listOf(resolve("lib", "hidden", JSVariable::class.java),
                                                    resolve("lib", "version", TypeScriptInterface::class.java),
                                                    resolve("none", "version", JSVariable::class.java)))
      // For a missing package the merged interface type is still returned, but with no properties.
      assertEquals(emptyList<Any>(), WebJSResolveUtil.resolveMergedInterfaceJSTypeFromNodeModule(file, "none", "Props").properties)
    }
  }
}
