/*
 * Turns Vitest's " MISSING DEP" console lines that name a missing npm package into an
 * install-and-rerun link. TextModifier works on raw process output: it buffers chunks per stream
 * until a line ends, adds " (Install and re-run)" after the closing quote and records the package.
 * applyFilter matches only lines that already carry that suffix, and places a hyperlink over the
 * suffix text. Clicking the link runs InstallNodeModuleQuickFix against packageJson and restarts
 * the execution environment once the install succeeds.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.javascript.nodejs.packages.NodePackageUtil
import com.intellij.lang.javascript.modules.InstallNodeModuleQuickFix
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.LineSeparator
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Handles output lines like this one:
 *
 *  MISSING DEP  Can not find dependency '@vitest/coverage-v8'
 */
class VitestInstallMissingDependencyFilter(
  private val packageJson: VirtualFile,
  private val environment: ExecutionEnvironment,
) : Filter, DumbAware {

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val missingDependency = findMissingDependency(line, true) ?: return null
    val linkStartInd = line.lastIndexOf(INSTALL_LINK)
    // lastIndexOf gives -1 when the link text is absent, so the line is rejected.
    if (linkStartInd <= 0) return null
    // entireLength runs up to the end of this line, so offset is where the line starts in the
    // console text; for example, entireLength 120 and line length 70 give offset 50.
    val offset = entireLength - line.length
    return Filter.Result(offset + linkStartInd, offset + linkStartInd + INSTALL_LINK.length,
                         InstallDependencyHyperlinkInfo(packageJson, missingDependency) { ExecutionUtil.restart(environment) })
  }

  class InstallDependencyHyperlinkInfo(
    private val packageJson: VirtualFile,
    private val dependencyName: String,
    private val onSuccessCallback: () -> Unit,
  ) : HyperlinkInfo {

    override fun navigate(project: Project) {
      // Stops quietly if packageJson has no PSI file or is no longer valid.
      val psiFile = PsiManager.getInstance(project).findFile(packageJson) ?: return
      if (!packageJson.isValid) return
      InstallNodeModuleQuickFix(
        object : InstallNodeModuleQuickFix.ModuleElement {
          override fun getModuleName(): String = dependencyName
          override fun getProject(): Project = project
        },
        false,
        true,
        listOf(packageJson)
      ).also {
        it.setOnSuccessCallback { onSuccessCallback() }
      }.invokeAction(project, psiFile, packageJson)
    }
  }

  class TextModifier {

    /**
     * Keeps one buffer per base stream; processText returns output of any other type unchanged.
     */
    private val prevText = ConcurrentHashMap<ProcessOutputType, StringBuilder>(
      mapOf(
        ProcessOutputType.STDERR to StringBuilder(),
        ProcessOutputType.STDOUT to StringBuilder()
      )
    )

    private val _foundMissingDependencies = Collections.synchronizedSet(mutableSetOf<String>())

    val foundMissingDependencies: Set<String>
      get() = _foundMissingDependencies

    fun processText(text: String, outputType: Key<*>): String {
      var result = text
      if (outputType is ProcessOutputType) {
        // Looks up by baseOutputType so subtypes share their base stream's buffer.
        val builder = prevText[outputType.baseOutputType] ?: return text
        builder.append(text)
        val separatorString = LineSeparator.LF.separatorString
        // Only a chunk ending in LF completes a line. The whole buffered line is checked and the
        // buffer is cleared, but the suffix goes into this chunk alone, after its last quote, so a
        // line split across chunks is edited in its final piece.
        if (text.endsWith(separatorString)) {
          val line = builder.toString()
          builder.setLength(0)
          findMissingDependency(line, false)?.also { missingDependency ->
            val closingQuoteInd = text.lastIndexOf('\'')
            // If the final chunk has no quote past index 0, the text is left unchanged and the
            // dependency is not recorded.
            if (closingQuoteInd > 0) {
              result = insertAt(text, closingQuoteInd + 1, ADDED_SUFFIX)
              _foundMissingDependencies.add(missingDependency)
            }
          }
        }
      }
      return result
    }

    private fun insertAt(text: String, textInd: Int, strToInsert: String): String {
      val s = text.substring(0, textInd)
      val s1 = text.substring(textInd)
      return s + strToInsert + s1
    }
  }

  companion object {

    private const val PREFIX =
      " MISSING DEP  Can not find dependency '"

    private const val INSTALL_LINK =
      "Install and re-run"

    private const val ADDED_SUFFIX = " ($INSTALL_LINK)"

    private fun findMissingDependency(
      line: String,
      expectInstallLink: Boolean,
    ): String? {
      if (!line.startsWith(PREFIX)) return null

      val closingQuoteInd = line.indexOf('\'', PREFIX.length)
      if (closingQuoteInd <= 0) return null

      val dependencyName = line.substring(PREFIX.length, closingQuoteInd)

      // validateNpmPackageName returns non-null for an invalid name, which rules the line out.
      if (NodePackageUtil.validateNpmPackageName(dependencyName) != null) return null

      var nextIndex = closingQuoteInd + 1
      if (expectInstallLink) {
        // The suffix must follow the closing quote directly and match case-sensitively.
        if (!line.regionMatches(nextIndex, ADDED_SUFFIX, 0, ADDED_SUFFIX.length, false)) return null
        nextIndex += ADDED_SUFFIX.length
      }

      val s1 = line.substring(nextIndex)
      if (s1.trim().isNotEmpty()) return null

      return dependencyName
    }
  }
}
