/*
 * Holds object-type flag constants as plain Ints, each a single bit from 1 shl 0 to 1 shl 26 or an
 * or of such bits, to be and-ed with ObjectType.objectFlags.
 */
package com.intellij.lang.typescript.tsc.gen

object ObjectFlagsValues {

    val None = 0
    // Renamed getter avoids clashing with java.lang.Object.getClass()
    @get:JvmName("getClass_2")
    val Class = 1 shl 0
    val Interface = 1 shl 1
    val Reference = 1 shl 2
    val Tuple = 1 shl 3
    val Anonymous = 1 shl 4
    val Mapped = 1 shl 5
    val Instantiated = 1 shl 6
    val ObjectLiteral = 1 shl 7
    val EvolvingArray = 1 shl 8
    val ObjectLiteralPatternWithComputedProperties = 1 shl 9
    val ReverseMapped = 1 shl 10
    val JsxAttributes = 1 shl 11
    val JSLiteral = 1 shl 12
    val FreshLiteral = 1 shl 13
    val ArrayLiteral = 1 shl 14
    val PrimitiveUnion = 1 shl 15
    val ContainsWideningType = 1 shl 16
    val ContainsObjectOrArrayLiteral = 1 shl 17
    val NonInferrableType = 1 shl 18
    val CouldContainTypeVariablesComputed = 1 shl 19
    val CouldContainTypeVariables = 1 shl 20
    /**
     * Equals 1 or 2 = 3, so an and with it is nonzero when either Class or Interface is set;
     * RequiresWidening below is 196608 and PropagatingFlags 458752.
     */
    val ClassOrInterface = Class or Interface
    val RequiresWidening = ContainsWideningType or ContainsObjectOrArrayLiteral
    val PropagatingFlags = ContainsWideningType or ContainsObjectOrArrayLiteral or NonInferrableType
    /**
     * Equals 1343, the or of bits 0 to 5, 8 and 10, so and-ing it with objectFlags keeps only
     * these kind bits.
     */
    val ObjectTypeKindMask = ClassOrInterface or Reference or Tuple or Anonymous or Mapped or ReverseMapped or EvolvingArray
    /**
     * Bits 21 to 26 are reused from here on: ContainsSpread and IsGenericTypeComputed are both
     * 2097152, so the Int alone cannot tell such pairs apart.
     */
    val ContainsSpread = 1 shl (21)
    val ObjectRestType = 1 shl (22)
    val InstantiationExpressionType = 1 shl (23)
    val IsClassInstanceClone = 1 shl (24)
    val IdenticalBaseTypeCalculated = 1 shl (25)
    val IdenticalBaseTypeExists = 1 shl (26)
    val IsGenericTypeComputed = 1 shl (21)
    val IsGenericObjectType = 1 shl (22)
    val IsGenericIndexType = 1 shl (23)
    /**
     * Equals 4194304 or 8388608 = 12582912.
     */
    val IsGenericType = IsGenericObjectType or IsGenericIndexType
    val ContainsIntersections = 1 shl ((24))
    val IsUnknownLikeUnionComputed = 1 shl (25)
    val IsUnknownLikeUnion = 1 shl (26)
    val IsNeverIntersectionComputed = 1 shl ((24))
    val IsNeverIntersection = 1 shl (25)

}
