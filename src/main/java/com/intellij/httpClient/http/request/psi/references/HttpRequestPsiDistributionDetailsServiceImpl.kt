package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet

/**
 * File references of request paths: `< file` (and handler script paths) relative to the request file,
 * `> file` / `>> file` output paths by their shape.
 */
class HttpRequestPsiDistributionDetailsServiceImpl : HttpRequestPsiDistributionDetailsService {
  override fun putFileReferences(filePath: HttpFilePath, references: MutableList<PsiReference>, soft: Boolean) {
    val referenceSet = object : FileReferenceSet(filePath.text, filePath, 0, null, true) {
      override fun isSoft(): Boolean = soft
    }
    references.addAll(referenceSet.allReferences)
  }

  override fun provideOutputFileReferences(filePath: HttpOutputFilePath): Array<PsiReference> {
    return HttpOutputFilePathType.getTypeFromPsi(filePath).provideReferences().toTypedArray()
  }
}
