/*
 * A concrete union type that also meets the iterable/iterator and promise/awaitable contracts by
 * reading every extra member from the same EnumMap as its base classes. Iteration-type caches come
 * back untyped as Any?, while signatures, index infos, members and properties come back as the
 * stored mutable collections. objectFlags is redeclared here with the same lookup as in
 * UnionOrIntersectionTypeBase, so both paths read one key and agree.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

class UnionTypeImpl(data: EnumMap<TypeObjectProperty, Any?>) :
    UnionTypeBase(data),
    IterableOrIteratorType, PromiseOrAwaitableType, UnionType {

    /**
     * EnumMap returns null both for an absent key and for a stored null, so callers cannot tell
     * "not computed" from "computed as nothing".
     */
    override val awaitedTypeOfType: Type?
        get() = data[TypeObjectProperty.awaitedTypeOfType] as Type?

    override val callSignatures: MutableList<Signature>?
        get() = data[TypeObjectProperty.callSignatures] as MutableList<Signature>?

    override val constructSignatures: MutableList<Signature>?
        get() = data[TypeObjectProperty.constructSignatures] as MutableList<Signature>?

    override val indexInfos: MutableList<IndexInfo>?
        get() = data[TypeObjectProperty.indexInfos] as MutableList<IndexInfo>?

    override val iterationTypesOfAsyncGeneratorReturnType: Any?
        get() = data[TypeObjectProperty.iterationTypesOfAsyncGeneratorReturnType]

    /**
     * These iteration caches use no cast at all, so whatever object was stored passes through, and
     * callers must check its class themselves.
     */
    override val iterationTypesOfAsyncIterable: Any?
        get() = data[TypeObjectProperty.iterationTypesOfAsyncIterable]

    override val iterationTypesOfAsyncIterator: Any?
        get() = data[TypeObjectProperty.iterationTypesOfAsyncIterator]

    override val iterationTypesOfGeneratorReturnType: Any?
        get() = data[TypeObjectProperty.iterationTypesOfGeneratorReturnType]

    override val iterationTypesOfIterable: Any?
        get() = data[TypeObjectProperty.iterationTypesOfIterable]

    override val iterationTypesOfIterator: Any?
        get() = data[TypeObjectProperty.iterationTypesOfIterator]

    override val iterationTypesOfIteratorResult: Any?
        get() = data[TypeObjectProperty.iterationTypesOfIteratorResult]

    /**
     * Keyed by member name, with an unchecked generic cast, so wrongly typed entries fail only
     * when used.
     */
    override val members: MutableMap<String, Symbol>?
        get() = data[TypeObjectProperty.members] as MutableMap<String, Symbol>?

    override val objectFlags: Int
        get() = data[TypeObjectProperty.objectFlags] as Int

    /**
     * A stored value that is not an ObjectType throws ClassCastException when read, not when
     * stored.
     */
    override val objectTypeWithoutAbstractConstructSignatures: ObjectType?
        get() = data[TypeObjectProperty.objectTypeWithoutAbstractConstructSignatures] as ObjectType?

    override val promiseTypeOfPromiseConstructor: Type?
        get() = data[TypeObjectProperty.promiseTypeOfPromiseConstructor] as Type?

    override val promisedTypeOfPromise: Type?
        get() = data[TypeObjectProperty.promisedTypeOfPromise] as Type?

    override val properties: MutableList<Symbol>?
        get() = data[TypeObjectProperty.properties] as MutableList<Symbol>?
}
