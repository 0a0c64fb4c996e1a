/*
 * A string stub index from external module names to TypeScript module elements, keyed by the
 * shared indexKey.
 */
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.psi.stubs.StringStubIndexExtension
import com.intellij.psi.stubs.StubIndexKey

class TypeScriptExternalModuleNameIndex : StringStubIndexExtension<TypeScriptModule>() {
  override fun getKey(): StubIndexKey<String, TypeScriptModule> = indexKey

  /**
   * Adding one to the inherited version makes the platform rebuild index data stored under the
   * base version.
   */
  override fun getVersion(): Int = super.getVersion() + 1
}
