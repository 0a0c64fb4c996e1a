package com.intellij.lang.css.references

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.html.refs.JSHtmlFileReferenceHelper
import com.intellij.lang.javascript.frameworks.modules.langs.ResolutionPathItem
import com.intellij.lang.javascript.frameworks.modules.langs.TildeFileSystemItemCompletion
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.css.CssElement
import com.intellij.psi.css.resolve.StylesheetFileReference
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSetParameters
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSFileReferenceHelpersTest {
  private fun open(folder: Path, text: String): PsiFile {
    Files.createDirectories(folder.resolve("node_modules/pkg"))
    Files.writeString(folder.resolve("node_modules/pkg/x.css"), "a {}")
    Files.writeString(folder.resolve("package.json"), "{}")
    val path = Files.writeString(folder.resolve("a.jsx"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
  }

  private fun describe(items: Collection<PsiFileSystemItem>) = items.map { it.javaClass.simpleName + ":" + it.name }

  private fun children(item: PsiFileSystemItem) = ArrayList<PsiFileSystemItem>().also { list -> item.processChildren { list.add(it) } }

  // A path in markup (a JSX attribute here) gets the module contexts of the registered HTML helper beside the file's folder:
  // '~pkg/x.css' the '~' completion item and the resolved chain's item standing for node_modules, 'pkg/x.css' node_modules itself
  @Test
  fun `a markup path gets the tilde and node_modules contexts from the registered helper`(@TempDir folder: Path) {
    val file = open(folder, "const a = <link href=\"~pkg/x.css\"/>;\nconst b = <link href=\"pkg/x.css\"/>;\nconst c = <link href=\"./x.css\"/>;\n")
    fun contexts(path: String) = FileReferenceSet(path, file.findElementAt(file.text.indexOf(path))!!, 0, null, true).defaultContexts
    val folderName = folder.fileName.toString()
    assertTrue(FileReferenceHelper.EP_NAME.extensionList.any { it is JSHtmlFileReferenceHelper })

    val tilde = contexts("~pkg/x.css")
    assertEquals(listOf("PsiDirectoryImpl:$folderName", "TildeFileSystemItemCompletion:<Tilde>", "ResolutionPathItem:node_modules"), describe(tilde))
    // the chain's item walks down the resolved segments: node_modules, then pkg, then the package's real files
    val pkg = children(tilde.filterIsInstance<ResolutionPathItem>().single())
    assertEquals(listOf("ResolutionPathItem:pkg"), describe(pkg))
    assertEquals(listOf("x.css"), children(pkg.single()).map { it.name })

    assertEquals(listOf("PsiDirectoryImpl:$folderName", "PsiDirectoryImpl:node_modules"), describe(contexts("pkg/x.css")))
    // a relative path is left to the file's folder
    assertEquals(listOf("PsiDirectoryImpl:$folderName"), describe(contexts("./x.css")))
  }

  private class CssTerm(private val file: PsiFile) : FakePsiElement(), CssElement {
    override fun getParent(): PsiElement = file
    override fun getContainingFile(): PsiFile = file
  }

  // The registered CSS helper: nothing for an element outside CSS; for a CSS element the '~' completion item, which offers the
  // folders of the roots as '~' names for the first segment of a stylesheet reference only
  @Test
  fun `a stylesheet path gets the tilde completion of the packages`(@TempDir folder: Path) {
    val file = open(folder, "const a = 1;\n")
    val css = FileReferenceHelper.EP_NAME.extensionList.filterIsInstance<JSCssFileReferenceHelper>().single()
    assertFalse(css.isMine(file.project, file.virtualFile))
    fun contexts(element: PsiElement, path: String) = ArrayList<PsiFileSystemItem>().also { list ->
      assertTrue(css.processContexts(FileReferenceSetParameters(element, path), file.virtualFile, false) { list.add(it) })
    }
    assertEquals(emptyList<String>(), describe(contexts(file.findElementAt(0)!!, "~pkg/x.css")))

    val term = CssTerm(file)
    val tilde = contexts(term, "~pkg/x.css").filterIsInstance<TildeFileSystemItemCompletion>().single()
    val set = FileReferenceSet("~pkg/x.css", term, 0, null, true)
    fun variants(index: Int) = tilde.getVariants(StylesheetFileReference(set, TextRange(0, 4), index, "~pkg")).map { (it as LookupElement).lookupString }
    // in CSS the project's root is a root too, so its folders come as '~' names beside node_modules' packages
    assertEquals(setOf("~pkg", "~node_modules"), variants(0).toSet())
    assertEquals(emptyList<String>(), variants(1))
  }
}
