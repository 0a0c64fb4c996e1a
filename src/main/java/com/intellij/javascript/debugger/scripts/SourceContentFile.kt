package com.intellij.javascript.debugger.scripts

import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url

/**
 * A file in memory holding a source as the VM or a source map provides it; named and typed after its URL.
 */
open class SourceContentFile(val url: Url, content: String) :
  LightVirtualFile(url.path.substringAfterLast('/').ifEmpty { url.toDecodedForm() }, getFileType(url), content) {
  /** True once the file holds text. */
  fun isLoaded(): Boolean = content.isNotEmpty()

  override fun getPath(): String = url.toDecodedForm()

  override fun getUrl(): String = url.toExternalForm()
}
