/*
 * Merges ObjectType and UnionType, adding three nullable promise-related Type accessors.
 */
package com.intellij.lang.typescript.tsc.gen

interface PromiseOrAwaitableType : ObjectType, UnionType {

    val promiseTypeOfPromiseConstructor: Type?

    val promisedTypeOfPromise: Type?

    val awaitedTypeOfType: Type?

}
