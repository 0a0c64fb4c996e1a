/*
 * Builds an in-memory file whose content is an HTML page read from a classpath resource, with
 * {FILE_PATH} replaced by the original file's path. Loading is lazy on the first getContent call,
 * and a missing resource yields empty content.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import java.io.File
import kotlin.io.readBytes
import kotlin.text.Charsets

internal class PdfPreviewFile(originalFile: VirtualFile) : LightVirtualFile() {


  private val previewContent: String by lazy {
    val scriptFile = javaClass.classLoader?.let { it.getResource("com/intellij/ws/rest/client/preview/pdf/pdfPreview.html") }

    val html = scriptFile?.readBytes()
                 ?.toString(Charsets.UTF_8)
               ?: ""

    val filePath = originalFile.path.let {
      // One leading separator is dropped, so "/docs/a.pdf" becomes "docs/a.pdf".
      if (it.startsWith(File.separator))
        it.substringAfter(File.separator)
      else
        it
    }

    html.replace("{FILE_PATH}", filePath)
  }

  override fun getContent(): CharSequence = previewContent
}
