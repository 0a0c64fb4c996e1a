/*
 * Defines integer bit flags, one bit per kind of syntax from bit 0 to bit 29 plus bit 31, and
 * builds masks from them with bitwise or. Single-bit values come first, then aliases that reuse
 * them, then exclusion masks built on nodeExcludes, and last two lexical this-or-super masks. Each
 * value is a plain Int, so any set of these flags fits in one Int and can be tested with and.
 */
package com.intellij.lang.typescript.tsc.gen

/**
 * Properties are initialized top to bottom, so a value must be declared below every value it
 * reads. A value read before its own line runs would yield 0 instead of its bit.
 */
object TransformFlagsValues {
    val none: Int = 0
    /**
     * Bits go up by one per line from here, so 0b0001 is bit 0 and containsRestOrSpread,
     * 0b1000000000000000, is bit 15.
     */
    val containsTypeScript: Int = 0b0001
    val containsJsx: Int = 0b0010
    val containsESNext: Int = 0b0100
    val containsES2022: Int = 0b1000
    val containsES2021: Int = 0b10000
    val containsES2020: Int = 0b100000
    val containsES2019: Int = 0b1000000
    val containsES2018: Int = 0b10000000
    val containsES2017: Int = 0b100000000
    val containsES2016: Int = 0b1000000000
    val containsES2015: Int = 0b10000000000
    val containsGenerator: Int = 0b100000000000
    val containsDestructuringAssignment: Int = 0b1000000000000
    val containsTypeScriptClassSyntax: Int = 0b10000000000000
    val containsLexicalThis: Int = 0b100000000000000
    val containsRestOrSpread: Int = 0b1000000000000000
    /**
     * From bit 16 on the values are written as shifts, and no value here takes bit 30.
     */
    val containsObjectRestOrSpread: Int = (1 shl 16)
    val containsComputedPropertyName: Int = (1 shl 17)
    val containsBlockScopedBinding: Int = (1 shl 18)
    val containsBindingPattern: Int = (1 shl 19)
    val containsYield: Int = (1 shl 20)
    val containsAwait: Int = (1 shl 21)
    val containsHoistedDeclarationOrCompletion: Int = (1 shl 22)
    val containsDynamicImport: Int = (1 shl 23)
    val containsClassFields: Int = (1 shl 24)
    val containsDecorators: Int = (1 shl 25)
    val containsPossibleTopLevelAwait: Int = (1 shl 26)
    val containsLexicalSuper: Int = (1 shl 27)
    val containsUpdateExpressionForIdentifier: Int = (1 shl 28)
    val containsPrivateIdentifierInExpression: Int = (1 shl 29)
    /**
     * Bit 31 is the sign bit of Int, so this equals Int.MIN_VALUE and is negative, as is every
     * mask that includes it.
     */
    val hasComputedFlags: Int = ((1 shl 31))
    /**
     * Each assert value equals its contains value, so both names test the same bit.
     */
    val assertTypeScript: Int = containsTypeScript
    val assertJsx: Int = containsJsx
    val assertESNext: Int = containsESNext
    val assertES2022: Int = containsES2022
    val assertES2021: Int = containsES2021
    val assertES2020: Int = containsES2020
    val assertES2019: Int = containsES2019
    val assertES2018: Int = containsES2018
    val assertES2017: Int = containsES2017
    val assertES2016: Int = containsES2016
    val assertES2015: Int = containsES2015
    val assertGenerator: Int = containsGenerator
    val assertDestructuringAssignment: Int = containsDestructuringAssignment
    /**
     * This, propertyAccessExcludes and nodeExcludes hold only bit 31, so every mask built from
     * nodeExcludes carries bit 31 as well.
     */
    val outerExpressionExcludes: Int = hasComputedFlags
    val propertyAccessExcludes: Int = outerExpressionExcludes
    val nodeExcludes: Int = propertyAccessExcludes
    val arrowFunctionExcludes: Int =
        nodeExcludes or
                containsTypeScriptClassSyntax or
                containsBlockScopedBinding or
                containsYield or
                containsAwait or
                containsHoistedDeclarationOrCompletion or
                containsBindingPattern or
                containsObjectRestOrSpread or
                containsPossibleTopLevelAwait
    /**
     * This is arrowFunctionExcludes plus containsLexicalThis and containsLexicalSuper.
     */
    val functionExcludes: Int =
        nodeExcludes or
                containsTypeScriptClassSyntax or
                containsLexicalThis or
                containsLexicalSuper or
                containsBlockScopedBinding or
                containsYield or
                containsAwait or
                containsHoistedDeclarationOrCompletion or
                containsBindingPattern or
                containsObjectRestOrSpread or
                containsPossibleTopLevelAwait
    /**
     * This is functionExcludes without containsTypeScriptClassSyntax.
     */
    val constructorExcludes: Int =
        nodeExcludes or
                containsLexicalThis or
                containsLexicalSuper or
                containsBlockScopedBinding or
                containsYield or
                containsAwait or
                containsHoistedDeclarationOrCompletion or
                containsBindingPattern or
                containsObjectRestOrSpread or
                containsPossibleTopLevelAwait
    /**
     * This is constructorExcludes without containsPossibleTopLevelAwait.
     */
    val methodOrAccessorExcludes: Int =
        nodeExcludes or
                containsLexicalThis or
                containsLexicalSuper or
                containsBlockScopedBinding or
                containsYield or
                containsAwait or
                containsHoistedDeclarationOrCompletion or
                containsBindingPattern or
                containsObjectRestOrSpread
    /**
     * Worked value: bits 31, 14 and 27 are set, that is Int.MIN_VALUE or 0x4000 or 0x8000000.
     */
    val propertyExcludes: Int =
        nodeExcludes or containsLexicalThis or containsLexicalSuper
    val classExcludes: Int =
        nodeExcludes or containsTypeScriptClassSyntax or containsComputedPropertyName
    val moduleExcludes: Int =
        nodeExcludes or
                containsTypeScriptClassSyntax or
                containsLexicalThis or
                containsLexicalSuper or
                containsBlockScopedBinding or
                containsHoistedDeclarationOrCompletion or
                containsPossibleTopLevelAwait
    /**
     * Unlike the other masks, this sets every bit but bit 0, including bit 31 and the unused bit
     * 30, so it equals -2.
     */
    val typeExcludes: Int = containsTypeScript.inv()
    val objectLiteralExcludes: Int =
        nodeExcludes or
                containsTypeScriptClassSyntax or
                containsComputedPropertyName or
                containsObjectRestOrSpread
    /**
     * This is bit 31 or'd with bit 15, the same value as bindingPatternExcludes below.
     */
    val arrayLiteralOrCallOrNewExcludes: Int = nodeExcludes or containsRestOrSpread
    val variableDeclarationListExcludes: Int =
        nodeExcludes or containsBindingPattern or containsObjectRestOrSpread
    val parameterExcludes: Int = nodeExcludes
    val catchClauseExcludes: Int = nodeExcludes or containsObjectRestOrSpread
    val bindingPatternExcludes: Int = nodeExcludes or containsRestOrSpread
    /**
     * This and propertyNamePropagatingFlags hold the same value, bits 14 and 27.
     */
    val containsLexicalThisOrSuper: Int = containsLexicalThis or containsLexicalSuper
    val propertyNamePropagatingFlags: Int = containsLexicalThis or containsLexicalSuper
}
