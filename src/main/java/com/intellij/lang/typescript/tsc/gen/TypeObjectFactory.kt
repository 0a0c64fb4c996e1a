/*
 * Turns a raw property map into the most specific type object by testing its flags value in a
 * fixed order and building the first match. The literal, union and Instantiable tests use
 * intersects. The other kinds need flags to equal one constant exactly. Object types are split
 * again by their own objectFlags and then by the target's objectFlags. Anything unmatched becomes
 * a plain TypeImpl.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

object TypeObjectFactory : TscObjectFactory<TypeObjectProperty>(TypeObjectProperty::class) {
  /**
   * Each branch casts flags to Int, so a map with a missing or non-Int flags entry throws on the
   * first test.
   */
  override fun createObject(data: EnumMap<TypeObjectProperty, Any?>): TscObject<TypeObjectProperty> =
    when {
      (data[TypeObjectProperty.flags] as Int).intersects(TypeFlagsValues.StringLiteral) ->
        StringLiteralTypeImpl(data)
      (data[TypeObjectProperty.flags] as Int).intersects(TypeFlagsValues.NumberLiteral) ->
        NumberLiteralTypeImpl(data)
      (data[TypeObjectProperty.flags] as Int).intersects(TypeFlagsValues.BooleanLiteral) ->
        FreshableIntrinsicTypeImpl(data)
      (data[TypeObjectProperty.flags] as Int).intersects(TypeFlagsValues.BigIntLiteral) ->
        BigIntLiteralTypeImpl(data)
      (data[TypeObjectProperty.flags] as Int).intersects(TypeFlagsValues.Union) ->
        UnionTypeImpl(data)
      // Exact equality: a flags value holding Intersection plus any other bit skips this branch.
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.Intersection ->
        IntersectionTypeImpl(data)
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.UniqueESSymbol ->
        UniqueESSymbolTypeImpl(data)
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.Substitution ->
        SubstitutionTypeImpl(data)
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.Conditional ->
        ConditionalTypeImpl(data)
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.TemplateLiteral ->
        TemplateLiteralTypeImpl(data)
      (data[TypeObjectProperty.flags] as Int).intersects(TypeFlagsValues.Instantiable) ->
        InstantiableTypeImpl(data)
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.NonPrimitive ->
        IntrinsicTypeImpl(data)
      // Inside Object, Anonymous is tested before FreshLiteral, so a value carrying both bits
      // becomes AnonymousTypeImpl.
      data[TypeObjectProperty.flags] as Int == TypeFlagsValues.Object -> when {
        (data[TypeObjectProperty.objectFlags] as Int).intersects(ObjectFlagsValues.Anonymous) ->
          AnonymousTypeImpl(data)
        (data[TypeObjectProperty.objectFlags] as Int).intersects(ObjectFlagsValues.FreshLiteral) ->
          FreshObjectLiteralTypeImpl(data)
        // The target is inspected only when it is a TscObjectBuilder holding an Int objectFlags.
        // Otherwise the chain yields null, which is not true, and the type falls through to
        // TypeImpl.
        data[TypeObjectProperty.target]?.let {
          ((it as? TscObjectBuilder<*>)?.data?.get(TypeObjectProperty.objectFlags) as? Int)?.intersects(ObjectFlagsValues.Tuple)
        } == true ->
          TupleTypeReferenceImpl(data)
        else -> TypeImpl(data)
      }
      else -> TypeImpl(data)
    }
}
