package com.intellij.lang.typescript.psi

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypesGlobalPathMappingTest {
  // A module named from the global typings maps to the same package in the node_modules folder closest to the
  // code that uses it (a nested package's own node_modules before the project's); a package not installed there maps to nothing.
  @Test
  fun `a global typings module maps to the package in the closest node_modules`(@TempDir dir: Path) {
    Files.createDirectories(dir.resolve("node_modules/@scope/shapes"))
    Files.createDirectories(dir.resolve("app/node_modules/@scope/shapes"))
    Files.writeString(dir.resolve("main.ts"), "export {};\n")
    Files.writeString(dir.resolve("app/main.ts"), "export {};\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun mapped(file: String, module: String) = ReadAction.compute<String?, Throwable> {
      val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/$file")!!)
      TypesGlobalPathMapping.getMappedFile(module, psiFile)?.path?.removePrefix(dir.toString().replace('\\', '/') + "/")
    }

    assertEquals("node_modules/@scope/shapes", mapped("main.ts", "@scope/shapes"))
    assertEquals("app/node_modules/@scope/shapes", mapped("app/main.ts", "@scope/shapes"))
    assertNull(mapped("main.ts", "lines"))
  }
}
