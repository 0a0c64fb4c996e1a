package com.intellij.lang.typescript.tsc.gen

/**
 * These are single-bit masks held in one Int kind of flags word, and the combined values below are
 * unions of them.
 */
object NodeFlagsValues {
    val None = 0
    val Let = 1 shl 0
    val Const = 1 shl 1 //Variable declaration
    val NestedNamespace = 1 shl 2 //Namespace declaration
    val Synthesized = 1 shl 3 //Node was synthesized during transformation
    val Namespace = 1 shl 4
    val OptionalChain = 1 shl 5 //Chained MemberExpression rooted to a pseudo-OptionalExpression
    val ExportContext = 1 shl 6 //Export context (initialized by binding)
    val ContainsThis = 1 shl 7 //Interface contains references to "this"
    val HasImplicitReturn = 1 shl 8 //If function implicitly returns on one of codepaths (initialized by binding)
    val HasExplicitReturn = 1 shl 9 //If function has explicit reachable return on one of codepaths (initialized by binding)
    val GlobalAugmentation = 1 shl 10 //Set if module declaration is an augmentation for the global scope
    val HasAsyncFunctions = 1 shl 11 //If the file has async functions (initialized by binding)
    val DisallowInContext = 1 shl 12 //If node was parsed in a context where 'in-expressions' are not allowed
    val YieldContext = 1 shl 13 //If node was parsed in the 'yield' context created when parsing a generator
    val DecoratorContext = 1 shl 14 //If node was parsed as part of a decorator
    val AwaitContext = 1 shl 15 //If node was parsed in the 'await' context created when parsing an async function
    val DisallowConditionalTypesContext = 1 shl 16 //If node was parsed in a context where conditional types are not allowed
    val ThisNodeHasError = 1 shl 17 //If the parser encountered an error when parsing the code that created this node
    val JavaScriptFile = 1 shl 18 //If node was parsed in a JavaScript
    val ThisNodeOrAnySubNodesHasError = 1 shl 19 //If this node or any of its children had an error
    val HasAggregatedChildData = 1 shl 20 //If we've computed data from children and cached it in this node

    // Set when the parser encounters a dynamic import expression or 'import.meta'; once set, these flags are never cleared.
    val PossiblyContainsDynamicImport = 1 shl 21
    val PossiblyContainsImportMeta = 1 shl 22
    /**
     * Unlike its neighbours, JSDoc has no comment saying what it marks.
     */
    val JSDoc = 1 shl 23
    val Ambient = 1 shl 24 //If node was parsed inside the 'ambient' context created when parsing a .d.ts file.
    val InWithStatement = 1 shl 25 //If any ancestor of node was the `statement` of a WithStatement(not including functions)
    val JsonFile = 1 shl 26 //If node was parsed in a Json
    val TypeCached = 1 shl 27 //If a type was cached for node at any point
    val Deprecated = 1 shl 28 //If has '@deprecated' JSDoc tag

    /**
     * Let and Const are bits 0 and 1, so BlockScoped is 3, and a test of flags and BlockScoped is
     * nonzero for either one.
     */
    val BlockScoped = Let or Const

    val ReachabilityCheckFlags = HasImplicitReturn or HasExplicitReturn
    /**
     * This is 0x0B00, the two return bits (0x0300) plus HasAsyncFunctions (0x0800).
     */
    val ReachabilityAndEmitFlags = ReachabilityCheckFlags or HasAsyncFunctions

    // Parsing context flags
    val ContextFlags: Int =
            DisallowInContext or
                    DisallowConditionalTypesContext or
                    YieldContext or
                    DecoratorContext or
                    AwaitContext or
                    JavaScriptFile or
                    InWithStatement or
                    Ambient

    // Exclude these flags when parsing a Type
    val TypeExcludesFlags = YieldContext or AwaitContext

    // Represents all flags that are potentially set once and
    // never cleared on SourceFiles which get re-used in between incremental parses.
    // See the comment above on `PossiblyContainsDynamicImport` and `PossiblyContainsImportMeta`.
    val PermanentlySetIncrementalFlags = PossiblyContainsDynamicImport or PossiblyContainsImportMeta

    // The following flags repurpose other NodeFlags as different meanings for Identifier nodes
    val IdentifierHasExtendedUnicodeEscape = ContainsThis // Indicates whether the identifier contains an extended unicode escape sequence
    val IdentifierIsInJSDocNamespace = HasAsyncFunctions // Indicates whether the identifier is part of a JSDoc namespace
}
