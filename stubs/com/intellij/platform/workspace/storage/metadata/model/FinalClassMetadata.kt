// Stand-in for the host platform's FinalClassMetadata: a stored class type, an object with its properties or a class known by name only.
package com.intellij.platform.workspace.storage.metadata.model

sealed class FinalClassMetadata : StorageTypeMetadata {
  class ObjectMetadata(override val fqName: String, val properties: List<OwnPropertyMetadata>, val supertypes: List<String>) : FinalClassMetadata()

  class KnownClass(override val fqName: String) : FinalClassMetadata()
}
