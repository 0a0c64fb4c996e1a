// Stand-in for the host platform's StorageTypeMetadata: the stored description of a workspace-model type by its class name.
package com.intellij.platform.workspace.storage.metadata.model

interface StorageTypeMetadata {
  val fqName: String
}
