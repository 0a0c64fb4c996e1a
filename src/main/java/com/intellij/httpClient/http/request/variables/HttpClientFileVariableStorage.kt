/*
 * Resolves file variables by name: a project service maps each variable name in a file to its
 * declaration offsets, and the companion turns those offsets back into HttpFileVariable elements
 * or lists the known names.
 */
package com.intellij.httpClient.http.request.variables

import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.openapi.components.service
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.MultiMap
import org.jetbrains.annotations.ApiStatus

/**
 * Storage for the offsets of file variables declared in a file, grouped by variable name.
 */
@ApiStatus.Internal
@IntellijInternalApi
interface HttpClientFileVariableStorage {
  fun getVariables(file: PsiFile): MultiMap<String, Int>

  companion object {
    fun findVariableIn(file: PsiFile, name: String): List<HttpFileVariable> {
      val offsets = file.project.service<HttpClientFileVariableStorage>().getVariables(file).get(name)
      // An offset with no HttpFileVariable at that position is dropped by mapNotNull, so the
      // result may be shorter than the stored offset list.
      return offsets.mapNotNull { PsiTreeUtil.findElementOfClassAtOffset(file, it, HttpFileVariable::class.java, false) }
    }

    fun listVariables(file: PsiFile): List<String> {
      return file.project.service<HttpClientFileVariableStorage>().getVariables(file).keySet().toList()
    }
  }
}
