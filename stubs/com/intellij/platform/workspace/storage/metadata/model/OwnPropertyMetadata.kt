// Stand-in for the host platform's OwnPropertyMetadata: one stored property of a workspace-model type.
package com.intellij.platform.workspace.storage.metadata.model

class OwnPropertyMetadata(
  val name: String,
  val valueType: ValueTypeMetadata,
  val isKey: Boolean,
  val isOpen: Boolean,
  val withDefault: Boolean,
  val isComputable: Boolean,
)
