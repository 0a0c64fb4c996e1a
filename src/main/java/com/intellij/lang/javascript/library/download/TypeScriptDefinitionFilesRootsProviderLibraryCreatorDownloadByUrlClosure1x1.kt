/*
 * Wraps a platform Function from a file list to a ScriptingLibraryModel as a Kotlin callback and
 * discards the model it returns.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.util.Function
import com.intellij.webcore.libraries.ScriptingLibraryModel
import java.io.File

internal class TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadByUrlClosure1x1(private val callback: Function<List<File>, ScriptingLibraryModel>) : (List<File>) -> Unit {
  override fun invoke(it: List<File>) {
    callback.`fun`(it)
  }
}
