/*
 * Indexes each .http file by the names its requests declare, so a request name can be looked up to
 * the files that declare it. Keys are strings and carry no values. Requests without a declared
 * name are skipped, and a name declared twice in one file gives a single key.
 */
package com.intellij.httpClient.http.request.index

import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor

val HTTP_REQUEST_NAME_INDEX_ID: ID<String, Void> = ID.create("HttpRequestNameIndex")

/**
 * The declared names of the requests of each .http file.
 */
class HttpRequestNameIndex : ScalarIndexExtension<String>() {
  override fun getName(): ID<String, Void> = HTTP_REQUEST_NAME_INDEX_ID

  override fun getIndexer(): DataIndexer<String, Void, FileContent> = DataIndexer { content ->
    HttpRequestPsiUtils.getRequestBlocks(content.psiFile).mapNotNull { it.request.getDeclaredName() }.associateWith { null }
  }

  override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

  // Raising this number makes the platform rebuild the index; that is needed whenever the keys the
  // indexer produces change for the same content.
  override fun getVersion(): Int = 1

  override fun getInputFilter(): FileBasedIndex.InputFilter = DefaultFileTypeSpecificInputFilter(HttpRequestFileType.INSTANCE)

  override fun dependsOnFileContent(): Boolean = true
}
