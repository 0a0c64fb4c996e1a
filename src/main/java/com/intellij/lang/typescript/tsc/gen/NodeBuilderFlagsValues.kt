/*
 * Single-bit Int masks for node building: output options, error-tolerance Allow switches and state
 * bits, plus IgnoreErrors as a combined mask. Every flag uses a distinct bit between 0 and 30, so
 * any set of them can be OR-ed into one Int and tested with and.
 */
package com.intellij.lang.typescript.tsc.gen

object NodeBuilderFlagsValues {
    val None = 0
    val NoTruncation = 1 shl 0
    val WriteArrayAsGenericType = 1 shl 1
    val GenerateNamesForShadowedTypeParams = 1 shl 2
    val UseStructuralFallback = 1 shl 3
    val ForbidIndexedAccessSymbolReferences = 1 shl 4
    val WriteTypeArgumentsOfSignature = 1 shl 5
    val UseFullyQualifiedType = 1 shl 6
    val UseOnlyExternalAliasing = 1 shl 7
    val SuppressAnyReturnType = 1 shl 8
    val WriteTypeParametersInQualifiedName = 1 shl 9
    val MultilineObjectLiterals = 1 shl 10
    val WriteClassExpressionAsTypeLiteral = 1 shl 11
    val UseTypeOfFunction = 1 shl 12
    val OmitParameterModifiers = 1 shl 13
    val UseAliasDefinedOutsideCurrentScope = 1 shl 14
    /**
     * Bits 28, 29 and 25 are out of sequence, and bits 15 to 24 are used by the groups below.
     */
    val UseSingleQuotesForStringLiteralType = 1 shl 28
    val NoTypeReduction = 1 shl 29
    val OmitThisParameter = 1 shl 25

    // Error handling
    val AllowThisInObjectLiteral = 1 shl 15
    val AllowQualifiedNameInPlaceOfIdentifier = 1 shl 16
    val AllowAnonymousIdentifier = 1 shl 17
    val AllowEmptyUnionOrIntersection = 1 shl 18
    val AllowEmptyTuple = 1 shl 19
    val AllowUniqueESSymbolType = 1 shl 20
    val AllowEmptyIndexInfoType = 1 shl 21

    // Errors (cont.)
    val WriteComputedProps = 1 shl 30 // { [E.A]: 1 }
    val AllowNodeModulesRelativePaths = 1 shl 26
    /**
     * ORs bits 15 to 19, 21 and 26, giving 70221824. AllowUniqueESSymbolType (bit 20) and
     * WriteComputedProps are not included.
     */
    val IgnoreErrors =
            AllowThisInObjectLiteral or
                    AllowQualifiedNameInPlaceOfIdentifier or
                    AllowAnonymousIdentifier or
                    AllowEmptyUnionOrIntersection or
                    AllowEmptyTuple or
                    AllowEmptyIndexInfoType or
                    AllowNodeModulesRelativePaths

    // State
    val InObjectTypeLiteral = 1 shl 22
    val InTypeAlias = 1 shl 23 // writing type in type alias declaration
    val InInitialEntityName = 1 shl 24 // ts.Identifier | ts.EntityName in a type reference

    val DoNotIncludeSymbolChain = 1 shl 27 // Skip looking up and printing an accessible symbol chain
}
