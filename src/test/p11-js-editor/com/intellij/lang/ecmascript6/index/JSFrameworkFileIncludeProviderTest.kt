/*
 * Tests the base class of framework include providers through a minimal subclass that turns a
 * JavaScript file's top-level import declarations into include infos. The test checks that the
 * provider's id equals the JavaScript language id and that it accepts a .js file but not a .txt
 * file. It also checks that it registers only the JavaScript file type for indexing, and what
 * getIncludeInfos gives for a file with three imports.
 */
package com.intellij.lang.ecmascript6.index

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.include.FileIncludeInfo
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.FileContent
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSFrameworkFileIncludeProviderTest {
  // a framework's provider as the first commit's subclasses build it: the file's top-level imports
  private class Provider : JSFrameworkFileIncludeProvider(JavaScriptFileType.INSTANCE) {
    /**
     * getChildrenOfTypeAsList looks at direct children of the PSI file only, so imports nested
     * deeper are not passed to createFileIncludeInfos.
     */
    override fun getIncludeInfos(content: FileContent): Array<FileIncludeInfo?> =
      createFileIncludeInfos(PsiTreeUtil.getChildrenOfTypeAsList(content.psiFile, ES6ImportDeclaration::class.java))
  }

  // The provider takes the files of its type, registers that type for indexing, and gives one include a module path
  // (a module imported twice once), unquoted
  @Test
  fun `a framework file's imports become its includes`(@TempDir folder: Path) {
    // './x' is imported twice with single quotes and './y' once with double quotes, so both quote
    // styles and a duplicate module are covered.
    val js = Files.writeString(folder.resolve("a.js"), "import a from './x';\nimport {b} from \"./y\";\nimport c from './x';\n")
    val text = Files.writeString(folder.resolve("a.txt"), "import a from './x';\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val jsFile = LocalFileSystem.getInstance().findFileByNioFile(js)!!
    val provider = Provider()

    assertEquals(JavaScriptFileType.INSTANCE.language.id, provider.id)
    assertTrue(provider.acceptFile(jsFile, project))
    assertFalse(provider.acceptFile(LocalFileSystem.getInstance().findFileByNioFile(text)!!, project))
    val types = ArrayList<FileType>()
    provider.registerFileTypesUsedForIndexing { types.add(it) }
    assertEquals(listOf<FileType>(JavaScriptFileType.INSTANCE), types)

    val psiFile = PsiManager.getInstance(project).findFile(jsFile)!!
    // A FileContent carrying just the virtual file, PSI file and project; the subclass's
    // getIncludeInfos reads only the PSI file.
    val infos = provider.getIncludeInfos(object : FileContent {
      override fun getFile() = jsFile
      override fun getPsiFile() = psiFile
      override fun getProject() = project
    })
    // Three imports give two infos: the second './x' adds none, the quotes are gone from path, and
    // fileName drops the leading "./".
    assertEquals(listOf("./x", "./y"), infos.map { it!!.path })
    assertEquals(listOf("x", "y"), infos.map { it!!.fileName })
  }
}
