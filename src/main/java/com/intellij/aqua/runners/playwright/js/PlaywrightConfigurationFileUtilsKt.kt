/*
 * Finds the Playwright config file nearest above a PSI location, reads its testDir literal, and
 * uses it to judge or point at the test directory. Both public context functions follow the same
 * path: location, then directory, then closest config, then the cached property value.
 * isUnderCorrectPlaywrightConfig then resolves the path against the config's folder, while the
 * other function wraps the literal in a smart pointer.
 */
@file:JvmName("PlaywrightConfigurationFileUtilsKt")

package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import java.util.concurrent.ConcurrentHashMap

// One key per property name, so that the cached value is found again on later calls
private val PROPERTY_VALUE_KEYS = ConcurrentHashMap<String, Key<CachedValue<JSElement>>>()

fun isUnderCorrectPlaywrightConfig(context: ConfigurationContext): Boolean {
  // A missing location, config or testDir, or a testDir that is not a string, all count as a
  // match; only a testDir path that doesn't resolve gives false.
  val element = context.psiLocation ?: return true
  val directory = getDirectory(element) ?: return true

  val closestConfigFile = getPlaywrightConfigurationFile(element.project, directory) ?: return true
  val testDirProperty =
    getPlaywrightConfigurationPropertyValueElement(element.project, closestConfigFile, "testDir") ?: return true
  val testDirRelativePath = getTestDirRelativePath(testDirProperty) ?: return true

  // Example: for a config in /p with testDir "tests", this resolves /p/tests, and a spec under
  // /p/tests is then accepted.
  val testDir = closestConfigFile.parent.findFileByRelativePath(testDirRelativePath) ?: return false
  return VfsUtil.isAncestor(testDir, directory, false)
}

fun getPlaywrightSettingsTestDirValuePsiReference(context: ConfigurationContext): SmartPsiElementPointer<JSElement>? {
  val element = context.psiLocation ?: return null
  val directory = getDirectory(element) ?: return null

  val closestConfigFile = getPlaywrightConfigurationFile(element.project, directory) ?: return null
  val testDirProperty = getPlaywrightConfigurationPropertyValueElement(element.project, closestConfigFile, "testDir") ?: return null

  return SmartPointerManager.createPointer(testDirProperty)
}

/**
 * For a non-directory element this returns the containing file itself, not its folder; the
 * non-strict ancestor checks still accept it.
 */
private fun getDirectory(psiElement: PsiElement): VirtualFile? =
  if (psiElement is PsiDirectory) psiElement.virtualFile
  else PsiTreeUtil.getParentOfType(psiElement, PsiFile::class.java, false)?.virtualFile

/**
 * Among configs whose folder contains the directory, the one with the shortest relative path wins:
 * for /p/e2e/tests, a config in /p/e2e (path "tests") beats one in /p (path "e2e/tests").
 */
fun getPlaywrightConfigurationFile(project: Project, directory: VirtualFile): VirtualFile? {
  return PLAYWRIGHT_CONFIG_FILE_NAMES
    .flatMap { FilenameIndex.getVirtualFilesByName(it, GlobalSearchScope.projectScope(project)) }
    .filter { it.parent.isDirectory && VfsUtil.isAncestor(it.parent, directory, false) }
    .sortedBy { VfsUtil.getRelativePath(directory, it.parent)?.length }
    .firstOrNull()
}

fun getPlaywrightConfigurationPropertyValueElement(project: Project, configurationFile: VirtualFile, propertyName: String): JSElement? {
  val file = PsiManager.getInstance(project).findFile(configurationFile) ?: return null
  val key = PROPERTY_VALUE_KEYS.computeIfAbsent(propertyName) { Key<CachedValue<JSElement>>(it) }
  // The result, null included, is cached on the PSI file and dropped when that file changes; a
  // non-JavaScript file caches null.
  return CachedValuesManager.getCachedValue(file, key) { ->
    val propertyValue = if (file is JSFile) {
      val reader = PlaywrightConfigurationFilePropertyReader(propertyName)
      file.accept(reader)
      reader.propertyValue
    } else {
      null
    }
    CachedValueProvider.Result.create(propertyValue, file)
  }
}

private fun getTestDirRelativePath(pathElement: JSElement): String? = (pathElement as? JSLiteralExpression)?.stringValue
