/*
 * Guesses a JavaScript language level for a newly opened directory from its package.json
 * dependencies and a .flowconfig file. The guess is stored in the project's root configuration
 * only when it raises the level. configure runs configureProject under a read action, and
 * configureProject picks the level and hands it to applyGuessedLanguageLevel.
 */
package com.intellij.javascript

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.DirectoryProjectConfigurator
import com.intellij.util.concurrency.annotations.RequiresReadLock

class JSLanguageLevelGuesser : DirectoryProjectConfigurator.AsyncDirectoryProjectConfigurator() {

  override suspend fun configure(
    project: Project,
    baseDir: VirtualFile,
    moduleRef: Ref<Module?>,
    isProjectCreatedWithWizard: Boolean,
  ) {
    readAction {
      configureProject(project, baseDir)
    }
  }

  companion object {
    @JvmStatic
    @RequiresReadLock(generateAssertion = false)
    fun configureProject(project: Project, baseDir: VirtualFile) {
      var guessedLevel: JSLanguageLevel? = null
      val packageJson = PackageJsonUtil.findChildPackageJsonFile(baseDir)

      if (packageJson != null) {
        val data = PackageJsonData.getOrCreate(packageJson)
        // Flow wins over React. "react" sets the JSX level but the loop continues, while
        // "flow-bin" sets FLOW and stops, so dependencies listing both yield FLOW.
        for (dep in data.allDependencies) {
          if ("react" == dep) {
            guessedLevel = JSLanguageLevel.getLevelForJSX()
          }
          else if ("flow-bin" == dep) {
            guessedLevel = JSLanguageLevel.FLOW
            break
          }
        }
      }

      // A .flowconfig file in the base directory gives FLOW even with no package.json. The lookup
      // is skipped when FLOW is already chosen.
      if (guessedLevel != JSLanguageLevel.FLOW &&
          baseDir.findChild(".flowconfig") != null) {
        guessedLevel = JSLanguageLevel.FLOW
      }
      applyGuessedLanguageLevel(project, guessedLevel)
    }

    @JvmStatic
    fun applyGuessedLanguageLevel(project: Project, guessedLevel: JSLanguageLevel?) {
      if (guessedLevel != null) {
        val rootConfiguration = JSRootConfiguration.getInstance(project)
        // Only a strictly higher level is stored: a null guess, an equal level or a lower one
        // leaves the setting untouched.
        if (guessedLevel.isAtLeast(rootConfiguration.getLanguageLevel()) &&
            guessedLevel != rootConfiguration.getLanguageLevel()) {
          rootConfiguration.storeLanguageLevelAndUpdateCaches(guessedLevel)
        }
      }
    }
  }
}
