/*
 * Creates PSI references that mark text as a Docker image name. Tags without a registry domain get
 * a Docker Hub link built from the tag. Tags on other registries get a reference with no target.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase

interface DockerImagePsiReference : PsiReference {
  companion object {
    fun createDockerImagePsiReference(element: PsiElement, tag: DockerRepoTag, textRange: TextRange? = null) : DockerImagePsiReference {
      return if (tag.domain.isNullOrBlank()) {

        // A tag with no namespace gets a URL under /_/, and a tag with a namespace gets one under
        // /r/.
        val dockerHubNamespace = if (tag.namespace.isNullOrEmpty()) "_" else "r"
        val url = "https://registry.hub.docker.com/$dockerHubNamespace/${tag.qualifiedRepository}"

        DockerImagePsiReferenceCompanionCreateDockerImagePsiReferenceClosure2(element, textRange, url)
      }
      else {
        object : PsiReferenceBase<PsiElement>(element, textRange), DockerImagePsiReference {
          /**
           * Returning null means this reference has no target, though it still marks its range.
           */
          override fun resolve(): PsiElement? {
            return null
          }
        }
      }
    }

    /**
     * Parses the text into a tag and passes no explicit range.
     */
    fun createDockerImagePsiReference(element: PsiElement, tagText: String): DockerImagePsiReference {
      return createDockerImagePsiReference(element, DockerRepoTag.fromString(tagText))
    }
  }
}
