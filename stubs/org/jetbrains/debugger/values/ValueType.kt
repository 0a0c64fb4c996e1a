// Stand-in for the script debugger's ValueType: the kind of a VM value.
package org.jetbrains.debugger.values

enum class ValueType {
  OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED, NULL, SYMBOL, BIGINT;

  /** Whether values of this type are objects. */
  val isObjectType: Boolean
    get() = this == OBJECT || this == ARRAY || this == FUNCTION || this == NODE

  companion object {
    /** The type at the given position in this enum's order. */
    fun fromIndex(index: Int): ValueType = entries[index]
  }
}
