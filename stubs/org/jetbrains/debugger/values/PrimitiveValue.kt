// Stand-in for the script debugger's PrimitiveValue: a string, number, boolean, null or undefined.
package org.jetbrains.debugger.values

open class PrimitiveValue(override val type: ValueType, override val valueString: String) : Value {
  constructor(type: ValueType, value: Int) : this(type, value.toString())

  override fun toString(): String = valueString

  companion object {
    @JvmField val NULL: PrimitiveValue = PrimitiveValue(ValueType.NULL, "null")
    @JvmField val UNDEFINED: PrimitiveValue = PrimitiveValue(ValueType.UNDEFINED, "undefined")
    @JvmField val TRUE: PrimitiveValue = PrimitiveValue(ValueType.BOOLEAN, "true")
    @JvmField val FALSE: PrimitiveValue = PrimitiveValue(ValueType.BOOLEAN, "false")

    @JvmStatic
    fun bool(value: String): PrimitiveValue = if (value == "true") TRUE else FALSE
  }
}
