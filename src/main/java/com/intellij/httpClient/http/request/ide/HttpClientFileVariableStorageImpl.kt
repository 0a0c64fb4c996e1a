package com.intellij.httpClient.http.request.ide

import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.psi.PsiFile
import com.intellij.util.containers.MultiMap

/**
 * The file variables declared in a file, as the file's gist keeps them.
 */
internal class HttpClientFileVariableStorageImpl : HttpClientFileVariableStorage {
  override fun getVariables(file: PsiFile): MultiMap<String, Int> = FILE_VARIABLES_STORAGE.getFileData(file) ?: MultiMap.empty()
}
