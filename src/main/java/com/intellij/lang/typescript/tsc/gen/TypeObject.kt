/*
 * Rewraps a TypeBase's data map as a ResolvedType or DeferredTypeReference view; other Type
 * implementations throw ClassCastException.
 */
package com.intellij.lang.typescript.tsc.gen

fun Type.asResolvedType(): ResolvedType {
    @Suppress("DEPRECATION")
    return ResolvedTypeBase((this as TypeBase).data)
}

fun Type.asDeferredTypeReference(): DeferredTypeReference {
    @Suppress("DEPRECATION")
    return DeferredTypeReferenceBase((this as TypeBase).data)
}
