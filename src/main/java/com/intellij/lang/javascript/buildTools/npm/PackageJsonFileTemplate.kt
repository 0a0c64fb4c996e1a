/*
 * Creates a package.json from the internal file template, with a name, version and main file
 * guessed from the target directory. The guesses and an optional git origin URL are computed in a
 * synchronous, cancellable progress task. The file itself is then created through invokeLater in a
 * non-modal state. When the file will not be opened, the values are written straight into a cloned
 * template.
 */
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.git4idea.PackageJsonGitService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import java.util.function.Consumer
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object PackageJsonFileTemplate {
  private const val TEMPLATE_NAME = "package.json"
  private const val DEFAULT_PACKAGE_MAIN = "index.js"
  private const val FALLBACK_PACKAGE_MAIN = "main.js"

  private fun suggestPackageName(dir: VirtualFile): String {
    // Removes a leading "node-" or a trailing ".js" or "-js", turns whitespace runs into hyphens
    // and lowercases the result; for example, "My Lib.js" becomes "my-lib".
    val name = dir.name
      .replace(Regex("^node-|[.-]js$"), "")
      .replace(Regex("\\s+"), "-")
      .lowercase()
    return name
  }

  /**
   * Picks index.js, then main.js, then the directory's name plus .js, then the first child ending
   * in .js, and falls back to index.js.
   */
  private fun suggestPackageMain(dir: VirtualFile) = when {
    dir.findChild(DEFAULT_PACKAGE_MAIN) != null -> DEFAULT_PACKAGE_MAIN
    dir.findChild(FALLBACK_PACKAGE_MAIN) != null -> FALLBACK_PACKAGE_MAIN
    else -> {
      val basenameMain = dir.name + ".js"
      when {
        dir.findChild(basenameMain) != null -> basenameMain
        else ->
          dir.children.asSequence()
            .map { dir -> dir.name }
            .firstOrNull { fileName -> fileName.endsWith(".js") } ?: DEFAULT_PACKAGE_MAIN
      }
    }
  }

  private fun suggestGitRepositoryOriginUrl(project: Project, dir: VirtualFile): String? =
    ApplicationManager.getApplication().getService(PackageJsonGitService::class.java)?.getDirOriginUrl(project, dir)
      ?.replaceFirst(Regex("^${Regex.escape("git@github.com:")}"), "https://github.com/")

  @JvmStatic
  @JvmOverloads
  fun create(psiDir: PsiDirectory, openFile: Boolean, consumer: Consumer<PsiFile>? = null) {
    val dir = psiDir.virtualFile
    val project = psiDir.project

    ProgressManager.getInstance().runProcessWithProgressSynchronously({
      val packageName = suggestPackageName(dir)
      val packageMain = suggestPackageMain(dir)
      val gitRepositoryUrl = suggestGitRepositoryOriginUrl(project, dir)

      val liveTemplateValues = mapOf(
        "name" to packageName,
        "version" to "1.0.0",
        "main" to packageMain,
      )

      val extraTemplateProperties =
        if (gitRepositoryUrl != null) mapOf("GIT_REPOSITORY_URL" to gitRepositoryUrl)
        else emptyMap()

      // Lets a cancel in the progress dialog stop the work before creation is scheduled.
      ProgressManager.checkCanceled()

      ApplicationManager.getApplication().invokeLater({
        var template = FileTemplateManager.getInstance(psiDir.project).getInternalTemplate(TEMPLATE_NAME)
        if (!openFile) {
          // there is no need to keep the file opened, so inlay the live template placeholders
          var text = template.text
          // Puts each value in place of its #[[$key$]]# placeholder.
          for ((key, value) in liveTemplateValues) {
            text = text.replace("#[[\$$key$]]#", value)
          }
          // The clone keeps the internal template's own text unchanged, and removing the END
          // marker leaves no caret stop in the file.
          template = template.clone().also { it.text = text.replace("#[[\$END\$]]#", "") }
        }

        val json =
          CreateFileFromTemplateAction.createFileFromTemplate(TEMPLATE_NAME, template, psiDir, null, openFile, liveTemplateValues, extraTemplateProperties)
        consumer?.accept(json)
      }, ModalityState.nonModal())
    }, JavaScriptBundle.message("action.NewPackageJsonFile.text"), true, psiDir.project)
  }
}
