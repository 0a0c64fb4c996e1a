/*
 * Implements ObjectType over the inherited data EnumMap, each getter looking up its
 * TypeObjectProperty key on every access and casting the raw value.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class ObjectTypeBase(data: EnumMap<TypeObjectProperty, Any?>) : TypeBase(data), ObjectType {

    override val callSignatures: List<Signature>?
        get() {
            // A missing key or null entry gives null; the generic cast checks only that the value
            // is a List, so wrong element types fail later at use.
            return data[TypeObjectProperty.callSignatures] as MutableList<Signature>?
        }

    override val constructSignatures: List<Signature>?
        get() {
            return data[TypeObjectProperty.constructSignatures] as MutableList<Signature>?
        }

    override val indexInfos: List<IndexInfo>?
        get() {
            return data[TypeObjectProperty.indexInfos] as MutableList<IndexInfo>?
        }

    override val members: Map<String, Symbol>?
        get() {
            return data[TypeObjectProperty.members] as MutableMap<String, Symbol>?
        }

    override val objectFlags: Int
        get() {
            // This cast is non-null, so a missing or null objectFlags entry throws here.
            return data[TypeObjectProperty.objectFlags] as Int
        }

    override val objectTypeWithoutAbstractConstructSignatures: ObjectType?
        get() {
            return data[TypeObjectProperty.objectTypeWithoutAbstractConstructSignatures] as ObjectType?
        }

    override val properties: List<Symbol>?
        get() {
            return data[TypeObjectProperty.properties] as MutableList<Symbol>?
        }

}
