package com.intellij.lang.typescript.search

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptDeclarationDefinitionsSearchTest {
  // The registered search leads from a function of a .d.ts to its TypeScript source beside it; the JavaScript
  // source is looked for only when there is no TypeScript one and the search goes deep; a source file's function has none.
  @Test
  fun `a declaration's definitions are its TypeScript source, else in a deep search its JavaScript source`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("shapes.d.ts"), "export declare function area(w: number): number;\n")
    Files.writeString(dir.resolve("shapes.ts"), "export function area(w: number) { return w * w; }\n")
    Files.writeString(dir.resolve("moves.d.ts"), "export declare function pan(): void;\n")
    Files.writeString(dir.resolve("moves.js"), "export function pan() {}\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun function(name: String) = ReadAction.compute<JSFunction, Throwable> {
      PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/$name")!!)!!,
                                  JSFunction::class.java)!!
    }
    fun definitions(name: String, deep: Boolean) =
      DefinitionsScopedSearch.search(function(name), deep).findAll().map { "${it.containingFile.name}:${(it as JSFunction).name}" }

    assertEquals(listOf("shapes.ts:area"), definitions("shapes.d.ts", false))
    assertEquals(listOf("moves.js:pan"), definitions("moves.d.ts", true))
    assertEquals(emptyList<String>(), definitions("moves.d.ts", false))
    assertEquals(emptyList<String>(), definitions("shapes.ts", true))
  }
}
