/*
 * Collects the file-level variable declarations of an HTTP request file into a linked multimap
 * from name to text offsets. It keeps document order and every duplicate. Any other file type
 * yields an empty map.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.psi.PsiFile
import com.intellij.psi.util.siblings
import com.intellij.util.containers.MultiMap

fun computeDeclaredVariablesForFile(file: PsiFile): MultiMap<String, Int> {
  if (file !is HttpRequestPsiFile) return MultiMap.empty()

  val result = MultiMap.createLinked<String, Int>()
  // Walks only top-level children: standalone variables and each request block's own variable
  // list; null or blank names are skipped.
  file.firstChild?.siblings()?.forEach { node ->
    when (node) {
      is HttpFileVariable -> {
        val name = node.name?.takeIf { it.isNotBlank() } ?: return@forEach
        result.putValue(name, node.textOffset)
      }
      is HttpRequestBlock -> {
        node.fileVariableList.forEach { fileVariable ->
          val name = fileVariable.name?.takeIf { it.isNotBlank() } ?: return@forEach
          result.putValue(name, fileVariable.textOffset)
        }
      }
    }
  }
  return result
}
