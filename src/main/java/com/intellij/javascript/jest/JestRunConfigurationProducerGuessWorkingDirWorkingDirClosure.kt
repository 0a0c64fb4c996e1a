/*
 * Tests one candidate directory as a Jest working directory and passes side results back through
 * state that the caller owns. The Ref keeps the first directory seen with a package.json, and the
 * AtomicBoolean records whether a match came from a declared Jest dependency.
 */
package com.intellij.javascript.jest

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.testing.JSTestRunnerManager
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Returns the given directory if it holds a default Jest config, or a package.json
 * that declares Jest or has a test script; otherwise null.
 */
internal class JestRunConfigurationProducerGuessWorkingDirWorkingDirClosure(
  private val firstPackageJsonDir: Ref<VirtualFile?>,
  private val producer: JestRunConfigurationProducer,
  private val basedOnJestDeclaredDependency: AtomicBoolean,
  private val project: Project
) : (VirtualFile) -> VirtualFile? {

  override fun invoke(dir: VirtualFile): VirtualFile? {
    if (JestRunConfigurationProducer.findDefaultConfigFile(dir) != null) {
      return dir
    }
    val packageJson = PackageJsonUtil.findChildPackageJsonFile(dir)
    if (packageJson != null) {
      // This is set even when the directory is rejected below, and setIfNull keeps any directory
      // already stored.
      firstPackageJsonDir.setIfNull(dir)
      val data = PackageJsonData.getOrCreate(packageJson)
      if (JSTestRunnerManager.isDeclaredInPackageJson(data, producer)) {
        // Only this branch sets the flag, so config-file and test-script matches leave it
        // unchanged.
        basedOnJestDeclaredDependency.set(true)
        return dir
      }

      if (JsTestRunConfigurationProducer.hasTestScript(project, packageJson, data)) {
        return dir
      }
    }
    return null
  }
}
