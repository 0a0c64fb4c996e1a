/*
 * Narrows ObjectType's members, properties, signatures and index infos to non-null types and also
 * extends UnionOrIntersectionType.
 */
package com.intellij.lang.typescript.tsc.gen

interface ResolvedType : ObjectType, UnionOrIntersectionType {

    override val members: Map<String, Symbol>

    override val properties: List<Symbol>

    override val callSignatures: List<Signature>

    override val constructSignatures: List<Signature>

    override val indexInfos: List<IndexInfo>

}
