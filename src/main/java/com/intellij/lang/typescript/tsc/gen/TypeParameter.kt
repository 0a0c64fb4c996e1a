package com.intellij.lang.typescript.tsc.gen

/**
 * Type parameter, possibly an instantiation: target and mapper are set only on instantiated
 * copies.
 */
interface TypeParameter : InstantiableType {
    // Type parameter or constraint type(s) (anyType if no constraint was specified)
    val constraint: Type?
    // Default type when type parameter isn't provided in a single-signature context
    val default: Type?
    // Instantiation
    val target: TypeParameter?
    // Instantiation mapper
    val mapper: Any? // Mapper
    val isThisType: Boolean?
    val resolvedDefaultType: Type?
}
