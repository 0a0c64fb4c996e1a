/*
 * Declares an object type's flag word plus its members, properties, signatures and index infos,
 * all but objectFlags nullable.
 */
package com.intellij.lang.typescript.tsc.gen

interface ObjectType : Type {

    val objectFlags: Int

    val members: Map<String, Symbol>?

    val properties: List<Symbol>?

    val callSignatures: List<Signature>?

    val constructSignatures: List<Signature>?

    val indexInfos: List<IndexInfo>?

    val objectTypeWithoutAbstractConstructSignatures: ObjectType?

}
