/*
 * Holds the source text of a debugger Script as a virtual file and fetches it lazily from the
 * script's VM. ensureDownloaded returns at once when content is loaded; otherwise it asks the VM's
 * script manager for the source, normalises line separators and stores the text with an event.
 * Assigning a different script clears the text and starts a new download.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.ui.AppUIUtil
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Script

internal class VmScriptFile(script: Script) :
  SourceContentFile(script.url, "") {
  @Volatile
  var script: Script = script
    set(value) {
      if (field == value) {
        return
      }

      // The old text is cleared without an event before the new script is stored.
      setContent(null, "", false)
      field = value
      ensureDownloaded()
    }

  override fun setContent(requestor: Any?, content: CharSequence, fireEvent: Boolean) {
    // Identical text is ignored, so no file reload is scheduled.
    if (content == getContent()) {
      return
    }
    super.setContent(requestor, content, fireEvent)
    if (fireEvent) {
      AppUIUtil.invokeOnEdt { FileDocumentManager.getInstance().reloadFiles(this) }
    }
  }

  override fun getFileSystem(): VirtualFileSystem {
    return VmScriptFileSystem.getInstance()
  }

  fun ensureDownloaded(): Promise<VirtualFile> {
    if (isLoaded()) {
      return Promises.resolvedPromise(this)
    }
    val script = this.script
    return script.vm
      .scriptManager
      .getSource(script)
      .then { content: String ->
        setContent(null, StringUtilRt.convertLineSeparators(content), true)
        this
      }
  }
}
