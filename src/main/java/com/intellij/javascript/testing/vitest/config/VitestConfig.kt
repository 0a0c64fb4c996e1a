/*
 * Recognizes Vitest and Vite config files by name and locates the `test` options property inside a
 * `defineConfig(...)` call. File names come from base names crossed with three extensions and are
 * kept in insertion order, so a directory lookup prefers `vitest.config.*` over `vite.config.*`
 * and `.ts` over `.js` over `.mjs`. The project-wide search uses the filename index for
 * `vitest.config.ts` only. The PSI helpers judge a property purely by its position in the syntax
 * tree and the callee's name.
 */
package com.intellij.javascript.testing.vitest.config

import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.util.PsiTreeUtil
import kotlin.streams.asSequence

object VitestConfig {
  private val CONFIG_FILE_NAMES_WITHOUT_EXT = listOf("vitest.config", "vite.config")
  private val EXTENSIONS = listOf(".ts", ".js", ".mjs")

  /**
   * Example: ["vitest.config"] yields vitest.config.ts, vitest.config.js, vitest.config.mjs in
   * that order; LinkedHashSet keeps it.
   */
  private fun generate(namesWithoutExt: List<String>): Set<String> {
    return namesWithoutExt.flatMapTo(LinkedHashSet()) { nameWithoutExt ->
      EXTENSIONS.map { nameWithoutExt + it }
    }
  }

  private const val VITEST_CONFIG_TS_NAME = "vitest.config.ts"

  private val VITEST_CONFIG_NAMES: Set<String> = generate(listOf("vitest.config"))
  private val DEFAULT_CONFIG_NAMES: Set<String> = generate(CONFIG_FILE_NAMES_WITHOUT_EXT)

  /**
   * The sequence is lazy, so lookup stops at the first existing non-directory child; it returns
   * null when none exists.
   */
  fun findDefaultConfigFile(dir: VirtualFile): VirtualFile? {
    return DEFAULT_CONFIG_NAMES.stream().asSequence()
      .map { dir.findChild(it) }
      .filter { it != null && !it.isDirectory }
      .firstOrNull()
  }

  /**
   * Only the exact name `vitest.config.ts` within project content is returned; `.js`, `.mjs` and
   * `vite.config.*` files are not.
   */
  fun listPossibleConfigFilesInProject(project: Project): List<VirtualFile> {
    val contentScope = ProjectScope.getContentScope(project)
    return FilenameIndex.getVirtualFilesByName(VITEST_CONFIG_TS_NAME, contentScope).toList()
  }

  /**
   * Accepts only `vitest.config.*`, while isConfigFile also accepts `vite.config.*`.
   */
  fun isVitestConfigFile(file: VirtualFile): Boolean {
    return file.name in VITEST_CONFIG_NAMES
  }

  fun isConfigFile(file: VirtualFile?): Boolean {
    // A null file makes the elvis return false before any name check.
    return isConfigFileName(file?.name ?: return false)
  }

  fun isConfigFile(psiFile: PsiFile?): Boolean {
    return isConfigFileName(psiFile?.name ?: return false)
  }

  private fun isConfigFileName(name: String) = name in DEFAULT_CONFIG_NAMES

  const val TEST_PROPERTY_NAME = "test"

  /**
   * The first lookup is non-strict, so the element itself may be the property; later steps climb
   * to strictly enclosing properties. Inside `test: { include: [...] }`, the `include` property
   * fails and `test` is returned; null comes back past the outermost property.
   */
  fun findAncestorTestConfigProperty(element: PsiElement): JSProperty? {
    var property = PsiTreeUtil.getParentOfType(element, JSProperty::class.java, false)
    while (property != null) {
      if (isTestProperty(property, checkPropertyName = true)) {
        break
      }
      property = PsiTreeUtil.getParentOfType(property, JSProperty::class.java, true)
    }
    return property
  }

  fun isTestProperty(
    testProperty: JSProperty,
    checkPropertyName: Boolean,
  ): Boolean {
    // Callers that already matched the name text pass false to skip this check.
    if (checkPropertyName && testProperty.name != TEST_PROPERTY_NAME) return false
    // the property must sit in the object literal passed to `defineConfig(...)`
    val optionsObject = testProperty.parent as? JSObjectLiteralExpression ?: return false
    val argList = optionsObject.parent as? JSArgumentList ?: return false
    val callExpr = argList.parent as? JSCallExpression ?: return false
    val callee = callExpr.methodExpression as? JSReferenceExpression ?: return false
    // The callee is matched by reference name only, without resolution, so any function named
    // `defineConfig` qualifies.
    val calleeName = callee.referenceName ?: return false
    return calleeName == "defineConfig"
  }
}
