/*
 * Writes a TypeScript class to a temporary folder, opens that folder as a project through Launcher
 * and finds the file through the local file system. It then asks every registered implicit usage
 * provider about each class field, mapping each field's name to whether any provider counts it as
 * used, and also checks the decorator expressions found in the file.
 */
package com.intellij.lang.javascript.psi.ecma6.impl

import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * Decorators parse to ES6Decorator PSI in their owner's attribute list, so the registered implicit usage provider
 * counts a decorated class field as used and an undecorated one not.
 */
class ES6DecoratorImplTest {
  @Test
  fun `a decorated field counts as used, an undecorated one not`(@TempDir folder: Path) {
    folder.resolve("a.ts").writeText("class A {\n  @Input() title: string;\n  @Output count = 1;\n  plain: string;\n}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The refresh lets the virtual file system see the file written just before. The `!!` fails
    // the test if either lookup comes back null.
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("a.ts").toString())!!)!!
    val providers = ExtensionPointName<ImplicitUsageProvider>("com.intellij.implicitUsageProvider").extensionList
    // One provider answering true is enough to count a field as used.
    val used = PsiTreeUtil.findChildrenOfType(file, JSField::class.java).associate { field -> field.name to providers.any { it.isImplicitUsage(field) } }
    assertEquals(mapOf("title" to true, "count" to true, "plain" to false), used)
    // The decorator expression text leaves out the `@` but keeps the call parentheses: "Input()"
    // for `@Input()` and "Output" for `@Output`.
    assertEquals(listOf("Input()", "Output"), PsiTreeUtil.findChildrenOfType(file, ES6Decorator::class.java).map { it.expression?.text })
  }
}
