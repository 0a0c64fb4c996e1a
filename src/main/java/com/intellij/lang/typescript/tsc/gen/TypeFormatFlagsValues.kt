/*
 * Holds type formatting options as Int constants. Each constant except None is a single distinct
 * bit, so callers can combine them with or and test them with and. NodeBuilderFlagsMask gathers a
 * subset of them into one mask.
 */
package com.intellij.lang.typescript.tsc.gen

object TypeFormatFlagsValues {
    val None = 0x00000000
    val NoTruncation = 0x00000001
    val WriteArrayAsGenericType = 0x00000002
    val UseStructuralFallback = 0x00000008
    val WriteTypeArgumentsOfSignature = 0x00000020
    val UseFullyQualifiedType = 0x00000040
    val SuppressAnyReturnType = 0x00000100
    val MultilineObjectLiterals = 0x00000400
    val WriteClassExpressionAsTypeLiteral = 0x00000800
    val UseTypeOfFunction = 0x00001000
    val OmitParameterModifiers = 0x00002000
    val UseAliasDefinedOutsideCurrentScope = 0x00004000
    val UseSingleQuotesForStringLiteralType = 0x10000000
    val NoTypeReduction = 0x20000000
    val OmitThisParameter = 0x02000000

    val AllowUniqueESSymbolType = 0x00100000
    val AddUndefined = 0x00020000

    val WriteArrowStyleSignature = 0x00040000
    val InArrayType = 0x00080000
    val InElementType = 0x00200000
    val InFirstTypeArgument = 0x00400000
    val InTypeAlias = 0x00800000

    /**
     * Covers sixteen flags. None, AddUndefined, WriteArrowStyleSignature, InArrayType,
     * InElementType and InFirstTypeArgument are left out, so and-ing a value with this mask clears
     * those bits while InTypeAlias survives.
     */
    val NodeBuilderFlagsMask =
            NoTruncation or WriteArrayAsGenericType or UseStructuralFallback or WriteTypeArgumentsOfSignature or
                    UseFullyQualifiedType or SuppressAnyReturnType or MultilineObjectLiterals or WriteClassExpressionAsTypeLiteral or
                    UseTypeOfFunction or OmitParameterModifiers or UseAliasDefinedOutsideCurrentScope or AllowUniqueESSymbolType or
                    InTypeAlias or UseSingleQuotesForStringLiteralType or NoTypeReduction or OmitThisParameter
}
