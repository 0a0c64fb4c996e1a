package com.intellij.lang.typescript.tsc.gen

/**
 * Reference to a generic type, optionally with explicit type arguments.
 */
interface TypeReference : ObjectType {

    //Type that is referenced
    val target: GenericType

    // TypeReferenceNode when type arguments are explicitly specified
    val node: TypeNode?

    // TypeMapper
    val mapper: Any?

    val resolvedTypeArguments: MutableList<Type>?

    // widened form of this.target.literalType with this.typeArguments
    val literalType: TypeReference?

    val cachedEquivalentBaseType: Type?
}
