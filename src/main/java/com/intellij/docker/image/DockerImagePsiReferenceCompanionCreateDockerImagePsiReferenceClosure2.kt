package com.intellij.docker.image

import com.intellij.openapi.paths.WebReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/**
 * A Docker Hub image reference: the image text links to its page at [url].
 */
internal class DockerImagePsiReferenceCompanionCreateDockerImagePsiReferenceClosure2(element: PsiElement, textRange: TextRange?, url: String)
  : WebReference(element, textRange, url), DockerImagePsiReference
