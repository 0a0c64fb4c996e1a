/*
 * Tests module-specifier references from the default contributor and alias handling in
 * JSMappingReferenceSet. hostIn writes a small package in which src/main.js imports the given
 * specifier, adds src/lib/util.js, launches a project on the folder and returns the PSI leaf at
 * the specifier's first character. targets turns each reference into the names of the files or
 * folders that its multiResolve reaches, giving one list per reference in reference order.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.javascript.frameworks.modules.resolver.JSDefaultFileReferenceContext
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/**
 * Every test writes its own files into a JUnit temporary folder, so the projects share no files.
 */
class JSDefaultModuleReferenceContributorTest {
  private fun hostIn(folder: Path, specifier: String): PsiElement {
    write(folder, "package.json", """{"name": "app"}""")
    write(folder, "src/main.js", """import util from "$specifier";""")
    write(folder, "src/lib/util.js")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/main.js").toString())!!
    val file = PsiManager.getInstance(project).findFile(main)!!
    // The leaf at the specifier's start is the string token with its quotes, which is why callers
    // pass offset 1, just after the opening quote.
    return file.findElementAt(file.text.indexOf(specifier))!!
  }

  private fun write(folder: Path, path: String, text: String = "") {
    // Missing parent folders are created first; the default empty text gives an empty file.
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  /**
   * The cast requires every reference to be poly-variant; resolved elements that are not
   * file-system items are dropped.
   */
  private fun targets(references: Collection<PsiReference>): List<List<String>> = references.map { reference ->
    (reference as PsiPolyVariantReference).multiResolve(false).mapNotNull { (it.element as? PsiFileSystemItem)?.virtualFile?.name }
  }

  @Test
  fun `a loader-prefixed relative specifier resolves after the last bang`(@TempDir folder: Path) {
    val host = hostIn(folder, "style!text!./lib/util")
    // first takes the contributor whose class is exactly JSDefaultModuleReferenceContributor, so a
    // subclass on the same extension point is not picked.
    val contributor = JSModuleReferenceContributor.EP_NAME.extensionList.first { it.javaClass == JSDefaultModuleReferenceContributor::class.java }

    val references = contributor.getAllReferences("style!text!./lib/util", host, 1, null).toList()
    // No reference may start inside the loader prefix: 1 for the quote plus 11 for "style!text!"
    // puts every range at offset 12 or later.
    assertTrue(references.all { it.rangeInElement.startOffset >= 1 + "style!text!".length })
    // The last reference, for the final segment util, reaches util.js.
    assertEquals(listOf("util.js"), targets(references).last())
    // resolveReferences gives the same file directly from the specifier.
    assertEquals(listOf("util.js"), contributor.resolveReferences(host, "style!text!./lib/util").map { (it as PsiFileSystemItem).name })
  }

  @Test
  fun `an alias takes its mapped folders, a text that only shares its prefix gets nothing`(@TempDir folder: Path) {
    val host = hostIn(folder, "@app/util")
    val lib = folder.resolve("src/lib").toString()
    // Only the mapped name is given; the folder it maps to is passed separately as the list
    // holding src/lib.
    val alias = object : JSModuleMappingInfo {
      override fun getMappedName() = "@app"
    }
    val set = JSMappingReferenceSet("@app/util", host, 1, JSDefaultFileReferenceContext("@app/util", host, null))

    // Two references: @app resolves to the mapped lib folder, and util to util.js inside it.
    assertEquals(listOf(listOf("lib"), listOf("util.js")), targets(set.getAliasedAndExactReferences(alias, listOf(lib), emptyList())))
    val prefixOnly = JSMappingReferenceSet("@appx/util", host, 1, JSDefaultFileReferenceContext("@appx/util", host, null))
    // @appx only shares the prefix @app, so it gets no references at all.
    assertEquals(emptyList<PsiReference>(), prefixOnly.getAliasedAndExactReferences(alias, listOf(lib), emptyList()))
  }
}
