/*
 * Resolves a bare package specifier through the exports of a node_modules package with the
 * registered exports contributor, and reads exports and imports from package.json data. The first
 * test builds a project, takes the string token at the specifier as host and maps every reference
 * to the paths it resolves to. The second needs no project: it reads package.json through
 * PackageJsonData directly.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class JSPackageJsonMappingContributorTest {
  private fun write(folder: Path, path: String, text: String = "") {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  @Test
  fun `a package specifier resolves through the package's exports`(@TempDir folder: Path) {
    // Only feature.mjs is written, so the require target feature.cjs has no file.
    write(folder, "package.json", """{"name": "app"}""")
    write(folder, "src/main.js", """import feature from "pkg/feature";""")
    write(folder, "node_modules/pkg/package.json",
          """{"name": "pkg", "exports": {".": "./index.js", "./feature": {"import": "./dist/feature.mjs", "require": "./dist/feature.cjs"}}}""")
    write(folder, "node_modules/pkg/dist/feature.mjs")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/main.js").toString())!!
    val file = PsiManager.getInstance(project).findFile(main)!!
    val host = file.findElementAt(file.text.indexOf("pkg/feature"))!!
    // An exact class match picks the exports contributor itself.
    val contributor = JSModuleReferenceContributor.EP_NAME.extensionList.first { it.javaClass == JSPackageJsonExportsMappingContributor::class.java }

    // Offset 1 starts just past the opening quote of the string token.
    val references = contributor.getAllReferences("pkg/feature", host, 1, null)
    val targets = references.map { reference ->
      (reference as PsiPolyVariantReference).multiResolve(false).mapNotNull { (it.element as? PsiFileSystemItem)?.virtualFile?.path }
    }
    // one reference set per target extension: "./dist/feature.mjs" resolves, "./dist/feature.cjs" (no such file) stops at dist
    val dist = folder.resolve("node_modules/pkg/dist").toString()
    // Four lists, in condition order, import first and then require.
    assertEquals(listOf(listOf(dist), listOf("$dist/feature.mjs"), listOf(dist), emptyList()), targets)
  }

  @Test
  fun `exports keys take the package name, conditions flatten in order, imports keep their keys`(@TempDir folder: Path) {
    write(folder, "package.json", """{"name": "pkg", "exports": {".": {"types": "./index.d.ts", "default": "./index.js"}, "./utils/*": "./lib/*.js"},
      |"imports": {"#db": {"node": "./db-node.js", "default": "./db.js"}}}""".trimMargin())
    val data = PackageJsonData.getOrCreate(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("package.json").toString())!!)

    assertEquals(listOf("pkg" to listOf("./index.d.ts", "./index.js"), "pkg/utils/*" to listOf("./lib/*.js")),
                 data.exports.map { it.pattern to it.mappings.toList() })
    // Import keys such as #db are kept as written, without the package name.
    assertEquals(listOf("#db" to listOf("./db-node.js", "./db.js")), data.imports.map { it.pattern to it.mappings.toList() })
    assertEquals("x/y", JSPathMappingsUtil.findMaxElementByPaths("pkg/utils/x/y", data.exports)!!.second)
  }
}
