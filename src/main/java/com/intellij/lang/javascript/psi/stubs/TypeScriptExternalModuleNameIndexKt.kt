/*
 * Holds the stub index key for TypeScript external module names, exposed to Java under the
 * TypeScriptExternalModuleNameIndexKt class name.
 */
@file:JvmName("TypeScriptExternalModuleNameIndexKt")

package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.psi.stubs.StubIndexKey

private const val ownVersion = 1

val indexKey: StubIndexKey<String, TypeScriptModule> = StubIndexKey.createIndexKey("ts.external.module.name.index")
