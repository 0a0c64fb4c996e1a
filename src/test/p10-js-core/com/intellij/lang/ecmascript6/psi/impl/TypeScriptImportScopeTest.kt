/*
 * Writes a composite tsconfig.json whose include is src and whose only reference is
 * a/tsconfig.json. It also writes two composite projects, a and b, each with an x.ts. It then
 * builds the import scope for src/main.ts on top of the scope of the whole project.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.search.GlobalSearchScope
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The import scope of a composite TypeScript project sees the files of the projects it
 * references, not those of another composite project; declaration files are always seen.
 */
class TypeScriptImportScopeTest {
  @Test
  fun `a composite project imports only from referenced projects`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("tsconfig.json"),
                      """{"compilerOptions": {"composite": true}, "include": ["src"], "references": [{"path": "./a/tsconfig.json"}]}""")
    Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("main.ts"), "export const m = 1;")
    for (name in listOf("a", "b")) {
      Files.writeString(Files.createDirectories(folder.resolve(name)).resolve("tsconfig.json"),
                        """{"compilerOptions": {"composite": true}, "include": ["*.ts"]}""")
      Files.writeString(folder.resolve("$name/x.ts"), "export const x = 1;")
    }
    // This declaration file sits in the unreferenced project b, yet the scope must still contain
    // it.
    Files.writeString(folder.resolve("b/y.d.ts"), "export declare const y: number;")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    val scope = TypeScriptImportScope(project, fs.findFileByPath("$folder/src/main.ts")!!, GlobalSearchScope.allScope(project))

    assertTrue(scope.contains(fs.findFileByPath("$folder/a/x.ts")!!))
    // b/x.ts lies in a composite project that the root does not reference, so it is out of the
    // import scope even though allScope holds it.
    assertFalse(scope.contains(fs.findFileByPath("$folder/b/x.ts")!!))
    assertTrue(scope.contains(fs.findFileByPath("$folder/b/y.d.ts")!!))
  }
}
