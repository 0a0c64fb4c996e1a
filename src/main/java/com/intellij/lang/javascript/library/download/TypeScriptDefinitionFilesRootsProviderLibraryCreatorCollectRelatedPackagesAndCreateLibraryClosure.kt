/*
 * A singleton usable wherever a (ScriptingLibraryModel?) -> Unit callback is required, including
 * with a null model.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.webcore.libraries.ScriptingLibraryModel

// No-op callback for the created library
internal object TypeScriptDefinitionFilesRootsProviderLibraryCreatorCollectRelatedPackagesAndCreateLibraryClosure : (ScriptingLibraryModel?) -> Unit {
  override fun invoke(it: ScriptingLibraryModel?) {}
}
