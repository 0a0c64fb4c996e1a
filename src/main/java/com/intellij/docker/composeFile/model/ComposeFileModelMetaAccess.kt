/*
 * Builds the root compose schema Field for a document's declared version and caches it. A new
 * Field is built only when the version differs from the last request.
 */
package com.intellij.docker.composeFile.model

import com.intellij.openapi.util.Version
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument

class ComposeFileModelMetaAccess internal constructor() : ModelAccess {
  private var myVersion: Version? = null
  private var myRootMeta: Field? = null

  override fun getRoot(document: YAMLDocument): Field? {
    // The lock keeps the version and root Field in step when several threads ask at once.
    synchronized(this) {
      // A missing version becomes null, which is cached like any other version. Documents with
      // different versions make each call rebuild the model.
      val version = with(ComposeFileModel) { document.extractVersion() }?.let { Version.parseVersion(it) }
      // Rebuild the root model only when the declared compose version changes
      if (myRootMeta == null || myVersion != version) {
        myVersion = version
        myRootMeta = Field("<root>", dockerComposeModel(version)).setRequired()
      }
      return myRootMeta
    }
  }
}
