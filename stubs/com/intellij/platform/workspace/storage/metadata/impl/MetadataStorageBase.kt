// Stand-in for the host platform's MetadataStorageBase: the workspace-model type metadata a plug-in registers, by class name.
package com.intellij.platform.workspace.storage.metadata.impl

import com.intellij.platform.workspace.storage.metadata.model.StorageTypeMetadata

abstract class MetadataStorageBase {
  private val metadataByTypeFqn = HashMap<String, StorageTypeMetadata>()

  protected fun addMetadata(typeMetadata: StorageTypeMetadata) {
    metadataByTypeFqn[typeMetadata.fqName] = typeMetadata
  }
}
