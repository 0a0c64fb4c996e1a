package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testFramework.jasmine.AbstractJasmineElement
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.ConsoleCommandLineFolder
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiManager

/**
 * Returns the file for file, suite and test scopes and the directory for a directory scope; any
 * other kind yields null, so callers must handle a missing path.
 */
internal fun JsTestRunScope.getPath(): String? {
  when (kind) {
    JsTestRunScopeKind.TEST_FILE, JsTestRunScopeKind.SUITE, JsTestRunScopeKind.TEST -> {
      return testFilePath
    }
    JsTestRunScopeKind.DIRECTORY -> {
      return testDirectoryPath
    }
    else -> {}
  }
  return null
}

/**
 * Backslashes are doubled after conversion, so a Windows path such as C:\a\b becomes C:\\a\\b on
 * the command line.
 */
private fun escapePath(escapedPathInput: String, targetPlatform: TargetPlatform): String {
  // converts to the target platform's separators and doubles every backslash
  return FileUtil.toSystemDependentName(escapedPathInput, targetPlatform.platform.fileSeparator).replace("\\", "\\\\")
}

/**
 * @param testNames for single test the last element of the [testNames] is a test name, all previous ones - suite path
 */
internal fun calculateTestLineNumber(project: Project, testPath: String, testNames: List<String>, isTest: Boolean): Int? {
  // PSI and the file-structure cache are read under a read action; any lookup failure returns null
  // rather than throwing.
  return ReadAction.compute<Int?, RuntimeException> {
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(testPath) ?: return@compute null
    val file = PsiManager.getInstance(project).findFile(virtualFile)
    if (file !is JSFile) return@compute null
    val structure = JasmineFileStructureBuilder().fetchCachedTestFileStructure(file) as JasmineFileStructure
    // For a test, the last name is the test and the rest is its suite path; otherwise every name
    // is part of the suite path.
    val element = if (isTest) {
      // An empty testNames with isTest set would make last() throw NoSuchElementException.
      val suiteNames = testNames.dropLast(1)
      val testName = testNames.last()
      structure.findJasmineElement(suiteNames, testName)
    }
    else {
      structure.findJasmineElement(testNames, null)
    } ?: return@compute null
    val psiElement = element.enclosingPsiElement
    val document = VirtualFileUtil.findDocument(virtualFile)
    // Document lines are zero-based, so one is added: an element starting on document line 9 is
    // reported as line 10.
    document?.getLineNumber(psiElement.textOffset)?.plus(1)
  }
}

/**
 * [addPathForCommandLine] adds to command line [path], optional [lineNumber] and also adds to the console folder (optional)
 */
internal fun addPathForCommandLine(
  commandLineBuilder: TargetedCommandLineBuilder,
  targetRun: NodeTargetRun,
  path: String,
  folder: ConsoleCommandLineFolder? = null,
  lineNumber: Number? = null,
) {
  // The path is mapped to its form on the execution target before escaping, so escaping uses the
  // target's separators, not the local ones.
  val commandLinePath = targetRun.path(path).map {
    val escapedPath = escapePath(it, targetRun.request.targetPlatform)
    // With line number 12, a converted path p becomes "p:12".
    if (lineNumber != null) "$escapedPath:$lineNumber" else escapedPath
  }
  // The folding text uses the local unescaped path so the console shows the path as the user knows
  // it.
  val foldingPath = if (lineNumber != null) "$path:$lineNumber" else path
  commandLineBuilder.addParameter(commandLinePath)
  folder?.addPlaceholderText(foldingPath)
}
