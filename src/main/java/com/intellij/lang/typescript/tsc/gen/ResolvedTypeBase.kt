/*
 * Backs ResolvedType with the same data EnumMap as ObjectTypeBase, overriding getters so members,
 * properties, signatures, index infos and several resolved fields cast to non-null types while the
 * two property caches stay nullable.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class ResolvedTypeBase(data: EnumMap<TypeObjectProperty, Any?>) : ObjectTypeBase(data), ResolvedType {

    /**
     * The non-null cast throws when callSignatures is absent or null, where ObjectTypeBase would
     * return null; the other non-null overrides here behave the same.
     */
    override val callSignatures: List<Signature>
        get() {
            return data[TypeObjectProperty.callSignatures] as MutableList<Signature>
        }

    override val constructSignatures: List<Signature>
        get() {
            return data[TypeObjectProperty.constructSignatures] as MutableList<Signature>
        }

    override val indexInfos: List<IndexInfo>
        get() {
            return data[TypeObjectProperty.indexInfos] as MutableList<IndexInfo>
        }

    override val members: Map<String, Symbol>
        get() {
            return data[TypeObjectProperty.members] as MutableMap<String, Symbol>
        }

    /**
     * Same lookup and cast as the inherited objectFlags getter.
     */
    override val objectFlags: Int
        get() {
            return data[TypeObjectProperty.objectFlags] as Int
        }

    override val properties: List<Symbol>
        get() {
            return data[TypeObjectProperty.properties] as MutableList<Symbol>
        }

    /**
     * Nullable, so an absent cache reads as null rather than throwing.
     */
    override val propertyCache: Map<String, Symbol>?
        get() {
            return data[TypeObjectProperty.propertyCache] as MutableMap<String, Symbol>?
        }

    override val propertyCacheWithoutObjectFunctionPropertyAugment: Map<String, Symbol>?
        get() {
            return data[TypeObjectProperty.propertyCacheWithoutObjectFunctionPropertyAugment] as MutableMap<String, Symbol>?
        }

    /**
     * resolvedBaseConstraint, resolvedIndexType and resolvedStringIndexType are cast without a
     * null check, so reading them before they are stored in data throws.
     */
    override val resolvedBaseConstraint: Type
        get() {
            return data[TypeObjectProperty.resolvedBaseConstraint] as Type
        }

    override val resolvedIndexType: IndexType
        get() {
            return data[TypeObjectProperty.resolvedIndexType] as IndexType
        }

    override val resolvedProperties: List<Symbol>
        get() {
            return data[TypeObjectProperty.resolvedProperties] as MutableList<Symbol>
        }

    override val resolvedStringIndexType: IndexType
        get() {
            return data[TypeObjectProperty.resolvedStringIndexType] as IndexType
        }

    override val types: List<Type>
        get() {
            return data[TypeObjectProperty.types] as MutableList<Type>
        }


}
