/*
 * Starts the host on a fresh temporary folder, then reads the stub index extensions and checks the
 * one external-module-name index against the shared key, both by identity and by name.
 */
package com.intellij.lang.javascript.psi.stubs

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.stubs.StringStubIndexExtension
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/**
 * The external-module-name stub index is registered with the host under its key.
 */
class TypeScriptExternalModuleNameIndexTest {
  @Test
  fun `the host loads the registered index with its key`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // single() fails when no registration matches or when several do.
    val index = ExtensionPointName<StringStubIndexExtension<*>>("com.intellij.stubIndex").extensionList
      .filterIsInstance<TypeScriptExternalModuleNameIndex>().single()

    assertSame(indexKey, index.key)
    assertEquals("ts.external.module.name.index", index.key.name)
  }
}
