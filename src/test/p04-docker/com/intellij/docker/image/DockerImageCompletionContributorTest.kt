/*
 * Runs the image-name completion contributor on PSI elements that carry an image reference, with
 * the Docker path set to a shell script that prints two images. Setup opens the project, removes
 * the Docker Hub search provider from its extension point and points the Docker settings at the
 * script. Teardown restores the path and registers the provider again. The complete helper builds
 * completion parameters at the end of the prefix and returns the lookup strings the contributor
 * adds.
 */
package com.intellij.docker.image

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.DockerSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.FakePsiElement
import host.Launcher
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered image-name completion, over a docker program that lists two local images; Docker Hub's search is taken out (no internet here). */
class DockerImageCompletionContributorTest {
  @TempDir
  lateinit var folder: Path

  private lateinit var project: Project
  /**
   * Holds the removed Hub provider so close can register it again.
   */
  private lateinit var hubSearch: Any
  /**
   * The Docker path in effect before setup; close restores it.
   */
  private lateinit var dockerPath: String

  /** A quoted string in code with an image reference on it (as Testcontainers' strings get), and the element at the caret inside it. */
  private class QuotedString(private val project: Project, private val value: String) : FakePsiElement() {
    override fun getProject() = project
    override fun getParent(): PsiElement? = null
    override fun getText() = "\"$value\""
    /**
     * The reference is built on the unquoted value.
     */
    override fun getReference(): PsiReference = DockerImagePsiReference.createDockerImagePsiReference(this, value)
  }

  /**
   * The element at the caret; its parent link is its only tie to the quoted string and that
   * string's reference.
   */
  private class Caret(private val parent: PsiElement) : FakePsiElement() {
    override fun getProject() = parent.project
    override fun getParent() = parent
  }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    hubSearch = DockerImageSearchResultProvider.EP_NAME.extensionList.filterIsInstance<DockerDefaultImageSearchResultProvider>().single()
    // With the Hub provider removed, only local images can be offered.
    Registry.unregisterExtension(DockerImageSearchResultProvider.EP_NAME.name, hubSearch)
    // The script exits 1 for any arguments except the image listing command, and for that command
    // prints two images as one JSON object per line.
    val docker = Files.writeString(folder.resolve("docker"), """
      #!/bin/sh
      [ "${'$'}*" = "image ls --format={{json .}}" ] || exit 1
      echo '{"Containers":"N/A","ID":"a1","Repository":"nginx","Tag":"1.25"}'
      echo '{"Containers":"N/A","ID":"b2","Repository":"redis","Tag":"7"}'
    """.trimIndent()).toFile().apply { setExecutable(true) }
    dockerPath = DockerSettings.getInstance().dockerPath
    DockerSettings.getInstance().dockerPath = docker.path
  }

  @AfterEach
  fun close() {
    DockerSettings.getInstance().dockerPath = dockerPath
    Registry.registerExtension(DockerImageSearchResultProvider.EP_NAME.name, hubSearch)
  }

  private fun complete(position: PsiElement, prefix: String, type: CompletionType = CompletionType.BASIC): List<String> {
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<DockerImageCompletionContributor>().single()
    val lookups = ArrayList<String>()
    // The offset is the prefix length plus one, which is just after the prefix inside the opening
    // quote; no file is passed because these elements have none.
    contributor.fillCompletionVariants(CompletionParameters(position, null, prefix.length + 1).withType(type),
                                       CompletionResultSet(prefix) { lookups.add(it.lookupString) })
    return lookups
  }

  @Test
  fun `local images matching the prefix are offered in a string with an image reference`() {
    // Only the repository nginx matches ng, and without a colon no tag is offered.
    assertEquals(listOf("nginx"), complete(Caret(QuotedString(project, "ng")), "ng"))
    // After the colon, redis:7 (repository and tag) is offered.
    assertEquals(listOf("redis:7"), complete(Caret(QuotedString(project, "redis:")), "redis:"))
  }

  @Test
  fun `nothing is offered without an image reference or in smart completion`() {
    val path = Files.writeString(folder.resolve("notes.txt"), "ng")
    // A refreshing lookup is used because the file was written after the project opened.
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)!!)!!
    // An element in plain text carries no image reference.
    assertEquals(emptyList<String>(), complete(file.findElementAt(0)!!, "ng"))
    // Smart completion offers nothing, even on a string with an image reference.
    assertEquals(emptyList<String>(), complete(Caret(QuotedString(project, "ng")), "ng", CompletionType.SMART))
  }
}
