/*
 * Caches, per PSI file and on disk, the variables declared in HTTP request files, serialized
 * through FileVariablesExternalizer.
 */
package com.intellij.httpClient.http.request.ide

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.computeDeclaredVariablesForFile
import com.intellij.util.containers.MultiMap
import com.intellij.util.gist.GistManager
import com.intellij.util.gist.PsiFileGist

private const val GIST_ID = "http.client.file.variables.storage"

/**
 * Changing this version makes the gist framework drop previously stored data and recompute it.
 */
private const val GIST_VERSION = 2

/**
 * Files that are not HttpRequestPsiFile get null rather than an empty map.
 */
internal val FILE_VARIABLES_STORAGE: PsiFileGist<MultiMap<String, Int>> = GistManager.getInstance().newPsiFileGist(GIST_ID, GIST_VERSION,
                                                                                                                   FileVariablesExternalizer) { file ->
  when (file) {
    is HttpRequestPsiFile -> computeDeclaredVariablesForFile(file)
    else -> null
  }
}
