package com.intellij.javascript.nodejs.library

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Registers the listeners that project scanning calls for the files and directories of a given name.
 */
interface ScanningFileListenerContributor {
  fun register(registrar: Registrar)

  interface Registrar {
    /**
     * The listener is called for each file named fileName, or, with includeDirs, for each directory of that name.
     */
    fun registerFileListener(fileName: String, includeDirs: Boolean, listener: ScanningFileListener)
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ScanningFileListenerContributor> = ExtensionPointName("JavaScript.scanningFileListenerContributor")
  }
}
