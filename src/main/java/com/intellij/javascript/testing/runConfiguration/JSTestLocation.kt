package com.intellij.javascript.testing.runConfiguration

import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testFramework.JsTestElementPath
import com.intellij.javascript.testFramework.util.EscapeUtils
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.util.PsiUtilCore
import kotlin.jvm.JvmStatic

class JSTestLocation private constructor(
  // Path in terms of local environment (not-containerized)
  val localTestFilePath: String,
  val testNames: List<String>,
  private val test: Boolean
) {

  fun toLocationUrl(): String {
    return toLocationUrl(listOf(localTestFilePath) + testNames)
  }

  fun toLocationUrlWithoutFilePath(): String {
    return toLocationUrl(testNames)
  }

  private fun toLocationUrl(components: List<String>): String {
    // The test flag alone chooses between the two protocols.
    return (if (test) "test" else "suite") + "://" + EscapeUtils.join(components, '.')
  }

  companion object {
    /**
     * [targetRun] is used to convert the target path from the location URL to a local path; if it is null, the path is used as is.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun fromTestLocationUrl(testLocationUrl: String, targetRun: NodeTargetRun?): JSTestLocation {
      // A missing protocol throws IllegalArgumentException, but a wrong protocol or a bad path
      // throws IllegalStateException from check, checkNotNull or the final throw, even though only
      // the former is declared.
      val protocol = VirtualFileManager.extractProtocol(testLocationUrl)
                     ?: throw IllegalArgumentException("Cannot decode " + testLocationUrl)
      check(protocol == "test" || protocol == "suite") {
        "Unsupported test protocol " + protocol + ", locationHint=" + testLocationUrl
      }
      val components = EscapeUtils.split(VirtualFileManager.extractPath(testLocationUrl), '.')
      // This is null only when splitting produced no components at all.
      val targetPath = components.getOrNull(0)
      checkNotNull(targetPath) {
        "Cannot parse path=$targetPath from locationUrl=$testLocationUrl"
      }
      if (OSAgnosticPathUtil.isAbsolute(targetPath)) {
        // When targetRun is null, or when it returns null, the target path is kept as is.
        val localPath = targetRun?.convertTargetPathToLocalPath(targetPath) ?: targetPath
        // Everything after the path is a test or suite name, and the "test" protocol sets the test
        // flag.
        return JSTestLocation(localPath, components.subList(1, components.size), protocol == "test")
      }
      throw IllegalStateException("Cannot parse path=$targetPath from locationUrl=$testLocationUrl")
    }

    @JvmStatic
    fun fromTestElementPath(testElementPath: JsTestElementPath): JSTestLocation {
      val virtualFile = PsiUtilCore.getVirtualFile(testElementPath.getTestElement())
      if (virtualFile == null) {
        val logger = logger<JSTestLocation>()
        logger.info("Cannot find VirtualFile for " + testElementPath)
      }
      // A missing file yields an empty path, logged at info level, instead of an exception.
      val path = virtualFile?.path ?: ""
      val filePath = FileUtil.toSystemDependentName(path)
      // The location is a test when the element path has a test name, and a suite otherwise.
      return JSTestLocation(filePath, testElementPath.allNames, testElementPath.testName != null)
    }
  }
}
