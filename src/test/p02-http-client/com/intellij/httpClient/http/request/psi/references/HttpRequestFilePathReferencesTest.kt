package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestFilePathReferencesTest {
  // Job 19: through the registered PSI service, a `< file` read into the body and a `>> file` the
  // response is saved to resolve segment by segment to the files they name; a path after another
  // variable has no references.
  @Test
  fun `input and output paths of a request resolve to their files`(@TempDir folder: Path) {
    Files.createDirectories(folder.resolve("data"))
    Files.writeString(folder.resolve("data/body.json"), "{}")
    Files.createDirectories(folder.resolve("out"))
    val text = "POST http://localhost/items\nContent-Type: application/json\n\n< ./data/body.json\n\n>> out/saved.json\n\n" +
               "###\nGET http://localhost/items\n\n>> {{dir}}/saved.json\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!

    val input = PsiTreeUtil.findChildOfType(psiFile, HttpFilePath::class.java)!!
    assertEquals(listOf(".", "data", "body.json"), input.references.map { it.canonicalText })
    assertEquals(folder.resolve("data/body.json").toString(), (input.references.last().resolve() as PsiFileSystemItem).virtualFile.path)

    val (saved, afterVariable) = PsiTreeUtil.findChildrenOfType(psiFile, HttpOutputFilePath::class.java).toList()
    assertEquals(listOf(folder.resolve("out").toString(), null),
                 saved.references.map { (it.resolve() as PsiFileSystemItem?)?.virtualFile?.path })
    assertNull(afterVariable.references.firstOrNull())
  }
}
