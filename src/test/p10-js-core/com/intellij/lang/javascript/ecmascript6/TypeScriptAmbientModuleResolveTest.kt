package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * A module declared by name in a .d.ts file (`declare module "lib" {...}`) is found by that name through the external module
 * name index its stub feeds, so a name imported from "lib" in a .ts file resolves to the declaration inside it.
 */
class TypeScriptAmbientModuleResolveTest {
  @Test
  fun `a name imported from an ambient module resolves to its declaration`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("types.d.ts"), "declare module \"lib\" {\n  export function x(): void;\n}\ndeclare module 'other' {}\n")
    Files.writeString(folder.resolve("a.ts"), "import {x} from \"lib\";\nx();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val declarations = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("types.d.ts"))!!)!!
    val file = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!

    assertEquals(listOf("\"lib\""), TypeScriptUtil.findExternalModule(file, "lib").map { it.externalModuleText })
    assertEquals(listOf("'other'"), TypeScriptUtil.findExternalModule(file, "other").map { it.externalModuleText })
    assertEquals(emptyList<Any>(), TypeScriptUtil.findExternalModule(file, "missing").toList())
    val x = PsiTreeUtil.findChildOfType(declarations, JSFunction::class.java)
    assertEquals(x, PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).single { it.text == "x" }.resolve())
  }
}
