// Stand-in for the host platform's EntityMetadata: the stored description of a workspace entity type, its properties and data class.
package com.intellij.platform.workspace.storage.metadata.model

class EntityMetadata(
  override val fqName: String,
  val properties: List<OwnPropertyMetadata>,
  val supertypes: List<String>,
  val extProperties: List<OwnPropertyMetadata>,
  val dataClassName: String,
  val isAbstract: Boolean,
) : StorageTypeMetadata
