/*
 * Checks the registered TypeScriptServiceExtension instances. A file typed as tsconfig counts as a
 * config file, and a plain JSON file does not. The files are dynamic PsiFile proxies, so only
 * their file type tells them apart.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.json.JsonFileType
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.lang.reflect.Proxy

class TypeScriptConfigServiceExtensionTest {
  /**
   * The proxy answers getFileType with the given type and returns null for every other method.
   */
  private fun file(type: FileType): PsiFile =
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PsiFile::class.java)) { _, method, _ ->
      if (method.name == "getFileType") type else null
    } as PsiFile

  @Test
  fun `the registered extension takes tsconfig files as configs to sync and other JSON not`() {
    // The registry is loaded first, because otherwise the extension list could not be read.
    Registry.ensureLoaded()
    val extensions = TypeScriptServiceExtension.EP_NAME.extensionList
    val context = file(JsonFileType.INSTANCE) as PsiElement
    // listOf(true) also asserts that exactly one extension is registered.
    assertEquals(listOf(true), extensions.map { it.isConfigFile(file(TypeScriptConfigFileType.INSTANCE), context) })
    assertEquals(listOf(false), extensions.map { it.isConfigFile(file(JsonFileType.INSTANCE), context) })
  }
}
