// Stand-in for the host platform's ValueTypeMetadata: the type of a stored property, simple or with type arguments.
package com.intellij.platform.workspace.storage.metadata.model

sealed class ValueTypeMetadata {
  class ParameterizedType(val primitive: SimpleType.PrimitiveType, val generics: List<ValueTypeMetadata>) : ValueTypeMetadata()

  sealed class SimpleType : ValueTypeMetadata() {
    abstract val isNullable: Boolean

    class PrimitiveType(val type: String, override val isNullable: Boolean) : SimpleType()

    class CustomType(val typeMetadata: FinalClassMetadata, override val isNullable: Boolean) : SimpleType()
  }
}
