/*
 * Checks the Docker pull intention on a quoted string element that is also an injection host,
 * using the project and engine from the base class. The intention is picked from the registered
 * intention actions by class name, asked whether it is available, and then invoked. The engine's
 * images are listed afterwards through a docker-java client to confirm the named image arrived.
 */
package com.intellij.docker.image

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.LiteralTextEscaper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.FakePsiElement
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerPullIntentionTest : EngineConnectionTestBase() {
  /** A quoted string in code, as Testcontainers' `DockerImageName.parse("…")` holds; [imageReference] gives it an image reference. */
  private class QuotedString(private val project: Project, private val value: String, private val imageReference: Boolean)
    : FakePsiElement(), PsiLanguageInjectionHost {
    override fun getProject() = project
    override fun getParent(): PsiElement? = null
    override fun getText() = "\"$value\""
    /**
     * The two tests differ only in references: with one image reference the intention is
     * available, and with none it is not.
     */
    override fun getReferences(): Array<PsiReference> =
      if (imageReference) arrayOf(DockerImagePsiReference.createDockerImagePsiReference(this, value)) else PsiReference.EMPTY_ARRAY
    override fun isValidHost() = true
    /**
     * updateText returns the element unchanged.
     */
    override fun updateText(text: String) = this
    /**
     * Asking for a text escaper throws.
     */
    override fun createLiteralTextEscaper(): LiteralTextEscaper<out PsiLanguageInjectionHost> = throw UnsupportedOperationException()
  }

  /**
   * The getter searches the intention extensions again on every access.
   */
  private val intention
    get() = Registry.extensionList("com.intellij.intentionAction").filterIsInstance<PsiElementBaseIntentionAction>()
      .single { it.javaClass.name == "com.intellij.docker.image.DockerPullIntention" }

  private val editor
    get() = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(""), project)

  @Test
  fun `the intention on an image name pulls the image through the only connection`() {
    val element = QuotedString(project, "nginx:1.25", imageReference = true)
    assertTrue(intention.isAvailable(project, editor, element))
    intention.invoke(project, editor, element)
    // Builds a client on the same engine; flattening every image's repo tags means nginx:1.25 must
    // be the only tag present.
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    assertEquals(listOf("nginx:1.25"), client.listImagesCmd().exec().flatMap { it.repoTags.toList() })
  }

  @Test
  fun `a string without an image reference is not offered`() {
    assertFalse(intention.isAvailable(project, editor, QuotedString(project, "nginx:1.25", imageReference = false)))
  }
}
