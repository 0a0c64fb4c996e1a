/*
 * Exposes one raw property map through fourteen type interfaces at once, on top of TypeBase, so a
 * single object can answer as a tuple, union, literal, interface or any other listed shape.
 * TypeObjectFactory creates it for any map that matches none of its more specific kinds. Each
 * property is a getter that reads its key from the map on every call and casts the result. Nothing
 * is cached, so a later write to the map shows up on the next read. Keys that a given type never
 * had read as null.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

/**
 * The getters read the map through TypeBase's data rather than through this constructor parameter,
 * so every property depends on what TypeBase keeps.
 */
class TypeImpl(
  data: EnumMap<TypeObjectProperty, Any?>
) : Type, TypeBase(data), TypeReference, EnumType, EvolvingArrayType, FreshableType,
    GenericType, InterfaceType, InterfaceTypeWithDeclaredMembers, LiteralType, ObjectType,
    ReverseMappedType, SyntheticDefaultModuleType, TupleType, UnionOrIntersectionType {
  /**
   * Nullable getters such as this one return null for an absent key. Non-null getters such as
   * hasRestElement throw on an absent or null entry, because casting null to a non-null type
   * fails.
   */
  override val baseTypesResolved: Boolean? get() = data[TypeObjectProperty.baseTypesResolved] as Boolean?
  override val cachedEquivalentBaseType: Type? get() = data[TypeObjectProperty.cachedEquivalentBaseType] as Type?
  override val callSignatures: MutableList<Signature>? get() = data[TypeObjectProperty.callSignatures] as MutableList<Signature>?
  override val combinedFlags: Any get() = data[TypeObjectProperty.combinedFlags] as Any
  /**
   * Non-null: asking a type whose map lacks constraintType throws instead of yielding null.
   */
  override val constraintType: IndexType get() = data[TypeObjectProperty.constraintType] as IndexType
  /**
   * Casts to a generic list only check at runtime that the value is a List. An element of the
   * wrong type surfaces later as a ClassCastException at the point where it is used.
   */
  override val constructSignatures: MutableList<Signature>? get() = data[TypeObjectProperty.constructSignatures] as MutableList<Signature>?
  override val declaredCallSignatures: MutableList<Signature> get() = data[TypeObjectProperty.declaredCallSignatures] as MutableList<Signature>
  override val declaredConstructSignatures: MutableList<Signature> get() = data[TypeObjectProperty.declaredConstructSignatures] as MutableList<Signature>
  override val declaredIndexInfos: MutableList<IndexInfo> get() = data[TypeObjectProperty.declaredIndexInfos] as MutableList<IndexInfo>
  override val declaredProperties: MutableList<Symbol> get() = data[TypeObjectProperty.declaredProperties] as MutableList<Symbol>
  override val defaultOnlyType: Type? get() = data[TypeObjectProperty.defaultOnlyType] as Type?
  override val elementFlags: MutableList<Any> get() = data[TypeObjectProperty.elementFlags] as MutableList<Any>
  /**
   * Throws unless the map holds a Type under elementType, so only read this on shapes that set it.
   */
  override val elementType: Type get() = data[TypeObjectProperty.elementType] as Type
  override val finalArrayType: Type? get() = data[TypeObjectProperty.finalArrayType] as Type?
  override val fixedLength: Int get() = data[TypeObjectProperty.fixedLength] as Int
  override val freshType: FreshableType? get() = data[TypeObjectProperty.freshType] as FreshableType?
  override val hasRestElement: Boolean get() = data[TypeObjectProperty.hasRestElement] as Boolean
  override val indexInfos: MutableList<IndexInfo>? get() = data[TypeObjectProperty.indexInfos] as MutableList<IndexInfo>?
  override val instantiations: Map<String, TypeReference> get() = data[TypeObjectProperty.instantiations] as Map<String, TypeReference>
  override val labeledElementDeclarations: MutableList<Node>? get() = data[TypeObjectProperty.labeledElementDeclarations] as MutableList<Node>?
  override val literalType: TypeReference? get() = data[TypeObjectProperty.literalType] as TypeReference?
  override val localTypeParameters: MutableList<TypeParameter>? get() = data[TypeObjectProperty.localTypeParameters] as MutableList<TypeParameter>?
  override val mappedType: MappedType get() = data[TypeObjectProperty.mappedType] as MappedType
  /**
   * Returned with no cast at all, so any stored object or null passes straight through to the
   * caller.
   */
  override val mapper: Any? get() = data[TypeObjectProperty.mapper]
  /**
   * Keyed by String. A stored map with other key types still passes this cast and fails only on
   * access.
   */
  override val members: MutableMap<String, Symbol>? get() = data[TypeObjectProperty.members] as MutableMap<String, Symbol>?
  override val minLength: Int get() = data[TypeObjectProperty.minLength] as Int
  /**
   * A stored object that is not a TypeNode fails this cast with ClassCastException rather than
   * reading as null.
   */
  override val node: TypeNode? get() = data[TypeObjectProperty.node] as TypeNode?
  override val objectFlags: Int get() = data[TypeObjectProperty.objectFlags] as Int
  override val objectTypeWithoutAbstractConstructSignatures: ObjectType? get() = data[TypeObjectProperty.objectTypeWithoutAbstractConstructSignatures] as ObjectType?
  override val outerTypeParameters: MutableList<TypeParameter>? get() = data[TypeObjectProperty.outerTypeParameters] as MutableList<TypeParameter>?
  override val properties: MutableList<Symbol>? get() = data[TypeObjectProperty.properties] as MutableList<Symbol>?
  override val propertyCache: MutableMap<String, Symbol>? get() = data[TypeObjectProperty.propertyCache] as MutableMap<String, Symbol>?
  override val propertyCacheWithoutObjectFunctionPropertyAugment: MutableMap<String, Symbol>? get() = data[TypeObjectProperty.propertyCacheWithoutObjectFunctionPropertyAugment] as MutableMap<String, Symbol>?
  override val readonly: Boolean get() = data[TypeObjectProperty.readonly] as Boolean
  /**
   * Non-null, unlike freshType above: a missing regularType throws.
   */
  override val regularType: FreshableType get() = data[TypeObjectProperty.regularType] as FreshableType
  override val resolvedBaseConstraint: Type get() = data[TypeObjectProperty.resolvedBaseConstraint] as Type
  override val resolvedBaseConstructorType: Type? get() = data[TypeObjectProperty.resolvedBaseConstructorType] as Type?
  override val resolvedBaseTypes: MutableList<Any> get() = data[TypeObjectProperty.resolvedBaseTypes] as MutableList<Any>
  /**
   * Like resolvedStringIndexType below, this throws before a value has been stored under its key.
   */
  override val resolvedIndexType: IndexType get() = data[TypeObjectProperty.resolvedIndexType] as IndexType
  override val resolvedProperties: MutableList<Symbol> get() = data[TypeObjectProperty.resolvedProperties] as MutableList<Symbol>
  override val resolvedStringIndexType: IndexType get() = data[TypeObjectProperty.resolvedStringIndexType] as IndexType
  override val resolvedTypeArguments: MutableList<Type>? get() = data[TypeObjectProperty.resolvedTypeArguments] as MutableList<Type>?
  override val source: Type get() = data[TypeObjectProperty.source] as Type
  override val syntheticType: Type? get() = data[TypeObjectProperty.syntheticType] as Type?
  override val target: GenericType get() = data[TypeObjectProperty.target] as GenericType
  override val thisType: TypeParameter? get() = data[TypeObjectProperty.thisType] as TypeParameter?
  override val typeParameters: MutableList<TypeParameter>? get() = data[TypeObjectProperty.typeParameters] as MutableList<TypeParameter>?
  override val types: MutableList<Type> get() = data[TypeObjectProperty.types] as MutableList<Type>
  /**
   * The cast to Any accepts any stored object but rejects null. Callers receive the raw object and
   * must narrow it themselves.
   */
  override val value: Any get() = data[TypeObjectProperty.value] as Any
  /**
   * Element type Any: variance entries come back unchecked.
   */
  override val variances: MutableList<Any>? get() = data[TypeObjectProperty.variances] as MutableList<Any>?
}
