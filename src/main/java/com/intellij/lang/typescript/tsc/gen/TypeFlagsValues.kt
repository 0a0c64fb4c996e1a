/*
 * Defines integer bit flags for type kinds, each single kind on its own bit, and composite masks
 * built by OR-ing those bits. Callers test a flags word against a constant with `and` and compare
 * the result to zero.
 */
package com.intellij.lang.typescript.tsc.gen

// Bit flags for TypeScript type kinds; the composite masks combine the single-bit flags declared above them.
object TypeFlagsValues {
  /**
   * Each single flag from here to StringMapping is a distinct power of two, from 2^0 up to 2^28.
   * None of them reaches the sign bit, so every mask below stays a positive Int.
   */
  val Any: Int = 1
  val Unknown: Int = 2
  val String: Int = 4
  val Number: Int = 8
  val Boolean: Int = 16
  val Enum: Int = 32
  val BigInt: Int = 64
  val StringLiteral: Int = 128
  val NumberLiteral: Int = 256
  val BooleanLiteral: Int = 512
  val EnumLiteral: Int = 1024
  val BigIntLiteral: Int = 2048
  val ESSymbol: Int = 4096
  val UniqueESSymbol: Int = 8192
  val Void: Int = 16384
  val Undefined: Int = 32768
  val Null: Int = 65536
  val Never: Int = 131072
  val TypeParameter: Int = 262144
  val Object: Int = 524288
  val Union: Int = 1048576
  val Intersection: Int = 2097152
  val Index: Int = 4194304
  val IndexedAccess: Int = 8388608
  val Conditional: Int = 16777216
  val Substitution: Int = 33554432
  val NonPrimitive: Int = 67108864
  val TemplateLiteral: Int = 134217728
  val StringMapping: Int = 268435456
  /**
   * Kotlin object properties initialize in declaration order, so each mask refers only to values
   * declared above it.
   */
  val AnyOrUnknown: Int = Any or Unknown
  val Nullable: Int = Undefined or Null
  /**
   * Worked value: 128 + 256 + 2048 + 512 = 2944. The declaration order of the terms does not
   * change the result, since OR is commutative.
   */
  val Literal: Int = StringLiteral or NumberLiteral or BigIntLiteral or BooleanLiteral
  /**
   * Worked value: Enum 32, Literal 2944, UniqueESSymbol 8192 and Nullable 98304 combine to 109472.
   */
  val Unit: Int = Enum or Literal or UniqueESSymbol or Nullable
  val Freshable: Int = Enum or Literal
  val StringOrNumberLiteral: Int = StringLiteral or NumberLiteral
  val StringOrNumberLiteralOrUnique: Int = StringLiteral or NumberLiteral or UniqueESSymbol
  val DefinitelyFalsy: Int = StringLiteral or NumberLiteral or BigIntLiteral or BooleanLiteral or Void or Undefined or Null
  val PossiblyFalsy: Int = DefinitelyFalsy or String or Number or BigInt or Boolean
  /**
   * Of the literal bits, only BooleanLiteral is included here; StringLiteral, NumberLiteral and
   * BigIntLiteral are not.
   */
  val Intrinsic: Int = Any or Unknown or String or Number or BigInt or Boolean or BooleanLiteral or ESSymbol or Void or Undefined or Null or Never or NonPrimitive
  /**
   * TemplateLiteral is included but StringMapping is not, so a flags word with only the
   * StringMapping bit gives 0 under `and Primitive`.
   */
  val Primitive: Int = String or Number or BigInt or Boolean or Enum or EnumLiteral or ESSymbol or Void or Undefined or Null or Literal or UniqueESSymbol or TemplateLiteral
  val StringLike: Int = String or StringLiteral or TemplateLiteral or StringMapping
  val NumberLike: Int = Number or NumberLiteral or Enum
  val BigIntLike: Int = BigInt or BigIntLiteral
  val BooleanLike: Int = Boolean or BooleanLiteral
  val EnumLike: Int = Enum or EnumLiteral
  val ESSymbolLike: Int = ESSymbol or UniqueESSymbol
  val VoidLike: Int = Void or Undefined
  val DefinitelyNonNullable: Int = StringLike or NumberLike or BigIntLike or BooleanLike or EnumLike or ESSymbolLike or Object or NonPrimitive
  val DisjointDomains: Int = NonPrimitive or StringLike or NumberLike or BigIntLike or BooleanLike or ESSymbolLike or VoidLike or Null
  val UnionOrIntersection: Int = Union or Intersection
  val StructuredType: Int = Object or Union or Intersection
  val TypeVariable: Int = TypeParameter or IndexedAccess
  val InstantiableNonPrimitive: Int = TypeVariable or Conditional or Substitution
  val InstantiablePrimitive: Int = Index or TemplateLiteral or StringMapping
  val Instantiable: Int = InstantiableNonPrimitive or InstantiablePrimitive
  val StructuredOrInstantiable: Int = StructuredType or Instantiable
  val ObjectFlagsType: Int = Any or Nullable or Never or Object or Union or Intersection
  val Simplifiable: Int = IndexedAccess or Conditional
  val Singleton: Int = Any or Unknown or String or Number or Boolean or BigInt or ESSymbol or Void or Undefined or Null or Never or NonPrimitive
  val Narrowable: Int = Any or Unknown or StructuredOrInstantiable or StringLike or NumberLike or BigIntLike or BooleanLike or ESSymbol or UniqueESSymbol or NonPrimitive
  /**
   * TemplateLiteral is already inside Primitive, so repeating it leaves the value unchanged. The
   * mask leaves out the TypeParameter, Index, IndexedAccess, Conditional and Substitution bits
   * that the Includes flags below reuse.
   */
  val IncludesMask: Int = Any or Unknown or Primitive or Never or Object or Union or Intersection or NonPrimitive or TemplateLiteral
  /**
   * Each Includes flag shares its numeric value with an earlier kind, for example 262144 for
   * TypeParameter. Which meaning applies depends on which flags word is being tested.
   */
  val IncludesMissingType: Int = TypeParameter
  val IncludesNonWideningType: Int = Index
  val IncludesWildcard: Int = IndexedAccess
  val IncludesEmptyObject: Int = Conditional
  val IncludesInstantiable: Int = Substitution
  /**
   * IncludesInstantiable here contributes the Substitution bit, 33554432.
   */
  val NotPrimitiveUnion: Int = Any or Unknown or Enum or Void or Never or Object or Intersection or IncludesInstantiable
}
