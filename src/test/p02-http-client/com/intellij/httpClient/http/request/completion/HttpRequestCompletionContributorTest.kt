/*
 * Drives the registered completion contributor directly. A helper puts the offset just after a
 * typed prefix and collects every lookup string the contributor adds. The test checks that a
 * variable prefix is completed from the environment file and that a dynamic prefix gives dynamic
 * names only.
 */
package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestCompletionContributorTest {
  @TempDir
  lateinit var folder: Path

  private fun complete(file: PsiFile, before: String): List<String> {
    // The first occurrence of the prefix is used, and the element just before the offset is the
    // one being typed, e.g. the o of {{ho.
    val offset = file.text.indexOf(before) + before.length
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<HttpRequestCompletionContributor>().single()
    val lookups = ArrayList<String>()
    contributor.fillCompletionVariants(CompletionParameters(file.findElementAt(offset - 1), file, offset),
                                       CompletionResultSet("", { lookups.add(it.lookupString) }))
    return lookups
  }

  // The registered contributor completes the variable name typed between "{{" and "}}" from
  // the environments, and dynamic variables after "{{$".
  @Test
  fun `variables are completed from environments and dynamic variables`() {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost", "user": "ann"}}""")
    val path = Files.writeString(folder.resolve("api.http"), "GET http://{{ho}}/a\n\n###\nGET http://localhost/{{\$uu}}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    // Names starting with $ are dropped, leaving host as the only environment match; user is not
    // offered.
    assertEquals(listOf("host"), complete(file, "{{ho").filter { !it.startsWith("$") })
    val dynamic = complete(file, "{{\$uu")
    assertTrue("uuid" in dynamic, dynamic.toString())
    assertTrue("host" !in dynamic, dynamic.toString())
  }
}
