/*
 * Checks when the registered find-usages handler factory accepts an element. Two YAML files are
 * written: one is an OpenAPI specification, the other a plain file. Stub elements built in each
 * report a single UrlSegmentReference, and a real leaf of the specification's path key serves as
 * an element without one. canFindUsages is asked for all three, and a handler is then created for
 * the element it accepts.
 */
package com.intellij.swagger.core.refactoring.usages

import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.microservices.url.references.UrlSegmentReference
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiElementBase
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwStructureViewFindUrlPathUsagesHandlerFactoryTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private fun psiFile(name: String, text: String): PsiFile {
    // The file is looked up without a refresh, and `!!` fails the test if the virtual file system
    // does not yet see it.
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve(name), text))!!
    return PsiManager.getInstance(project).findFile(file)!!
  }

  /** An element of the file that carries the given references, as a URL reference contributor would give it. */
  private fun elementWithReferences(file: PsiFile, vararg references: PsiReference): PsiElement = object : PsiElementBase() {
    override fun getContainingFile() = file

    override fun getReferences() = arrayOf(*references)
  }

  /**
   * The element is passed as a lambda because the stub and its reference refer to each other; the
   * lambda is read only after the stub exists.
   */
  private fun urlSegmentReference(element: () -> PsiElement) = object : UrlSegmentReference {
    override fun getElement() = element()
    // The reference resolves to nothing and has an empty range, so it adds only its type and its
    // element.
    override fun getRangeInElement() = TextRange.EMPTY_RANGE
    override fun resolve(): PsiElement? = null
    override fun getCanonicalText() = "pets"
    override fun handleElementRename(newElementName: String) = element()
    override fun bindToElement(element: PsiElement) = element
    override fun isReferenceTo(element: PsiElement) = false
    override fun isSoft() = true
  }

  // The registered factory offers URL-path find usages only for elements of a specification that carry URL segment
  // references: a path key with no such reference, and an element with one in a file that is no specification, are declined.
  @Test
  fun `url path usages are offered for elements of a specification with URL segment references`() {
    val factory = ExtensionPointName<FindUsagesHandlerFactory>("com.intellij.findUsagesHandlerFactory").extensionList
      .filterIsInstance<SwStructureViewFindUrlPathUsagesHandlerFactory>().single()
    val specification = psiFile("api.yaml", "openapi: 3.0.3\npaths:\n  /pets: {}\n")
    val notes = psiFile("notes.yaml", "title: pets\n")
    lateinit var inSpecification: PsiElement
    // lateinit lets the lambda capture the variable before it is assigned; it is only read once
    // the assignment is done.
    inSpecification = elementWithReferences(specification, urlSegmentReference { inSpecification })
    lateinit var inNotes: PsiElement
    inNotes = elementWithReferences(notes, urlSegmentReference { inNotes })

    // Expected in order: the leaf of the "/pets" key has no URL segment reference (false), the
    // stub in the specification is accepted (true), and the stub in the plain file is refused
    // (false).
    assertEquals(listOf(false, true, false), listOf(specification.findElementAt(specification.text.indexOf("/pets"))!!, inSpecification, inNotes)
      .map { factory.canFindUsages(it) })
    // The handler created for the accepted element is built over that same element.
    assertEquals(inSpecification, factory.createFindUsagesHandler(inSpecification, false).psiElement)
  }
}
