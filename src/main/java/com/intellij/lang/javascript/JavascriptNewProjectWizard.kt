/*
 * Adds a JavaScript entry to the new-project wizard, enabled only in IDEA Ultimate. Its Step shows
 * an "add sample code" checkbox whose value is kept in persistent storage between runs. It then
 * builds a web module under the parent's path and name. Once the project is initialized, it
 * creates a file from PackageJsonFileTemplate and, if requested, a hello.js sample. The new files
 * are marked for silent VCS adding, and the sample opens in an editor.
 */
package com.intellij.lang.javascript

import com.intellij.ide.util.EditorHelper
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.projectWizard.NewProjectWizardCollector
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.LanguageNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardLanguageStep
import com.intellij.ide.wizard.setupProjectFromBuilder
import com.intellij.lang.javascript.buildTools.npm.PackageJsonFileTemplate
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.openapi.GitSilentFileAdderProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.WebModuleBuilder
import com.intellij.openapi.observable.util.bindBooleanStorage
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager
import com.intellij.ui.UIBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.whenStateChangedFromUi
import com.intellij.util.PlatformUtils

class JavascriptNewProjectWizard : LanguageNewProjectWizard {
  override val name: String = "JavaScript"
  override val ordinal: Int = 300

  override fun isEnabled(context: WizardContext): Boolean = PlatformUtils.isIdeaUltimate()

  override fun createStep(parent: NewProjectWizardLanguageStep): Step = Step(parent)

  class Step(private val parent: NewProjectWizardLanguageStep) : AbstractNewProjectWizardStep(parent) {
    // Defaults to true and is bound to a stored boolean, so the user's last choice is preselected
    // next time.
    private val addSampleCodeProperty = propertyGraph.property(true).bindBooleanStorage("NewProjectWizard.addSampleCodeState")

    // Delegating to the property means setupProject reads whatever the checkbox holds at that
    // moment.
    private var addSampleCode: Boolean by addSampleCodeProperty

    override fun setupUI(builder: Panel) {
      with(builder) {
        row {
          checkBox(UIBundle.message("label.project.wizard.new.project.add.sample.code"))
            .bindSelected(addSampleCodeProperty)
            .whenStateChangedFromUi { NewProjectWizardCollector.Base.logAddSampleCodeChanged(this@Step, it) }
        }
      }
    }

    override fun setupProject(project: Project) {
      val builder = WebModuleBuilder().apply {
        name = parent.name
        // For example, a parent path "/work" and name "demo" give the content root "/work/demo".
        contentEntryPath = "${parent.path}/${parent.name}"
      }

      // A null result means no module was set up, so no files are created.
      val module = setupProjectFromBuilder(project, builder) ?: return

      // File creation is deferred until the project is initialized, so the module's directories
      // can be found.
      StartupManager.getInstance(project).runWhenProjectIsInitialized {
        val moduleRootManager = ModuleRootManager.getInstance(module)
        // Falls back to the first content root; if neither exists, the callback quietly does
        // nothing.
        val moduleDir = ProjectUtil.guessModuleDir(module) ?: moduleRootManager.contentRoots.firstOrNull() ?: return@runWhenProjectIsInitialized
        // indexFile holds the module's PsiDirectory, not a file; without one, nothing is created.
        val indexFile = PsiManager.getInstance(project).findDirectory(moduleDir) ?: return@runWhenProjectIsInitialized

        val adder = GitSilentFileAdderProvider.create(project)
        try {
          // Creating files and writing text need a write action, and this groups them into a
          // single undoable command.
          WriteCommandAction.runWriteCommandAction(project, null, null, Runnable {
            PackageJsonFileTemplate.create(indexFile, false)
            adder.markFileForAdding(indexFile.virtualFile)

            if (addSampleCode) {
              // findOrCreateChildData reuses an existing hello.js, whose contents saveText then
              // replaces.
              val helloFile = indexFile.virtualFile.findOrCreateChildData(this, "hello.js")
              adder.markFileForAdding(helloFile)

              // Without a PSI file the command ends here, leaving hello.js created but empty and
              // not opened.
              val psi = PsiManager.getInstance(project).findFile(helloFile) ?: return@Runnable

              // The semicolon comes from code style, so a style that omits semicolons yields
              // `console.log("hello")`.
              VfsUtil.saveText(helloFile, "console.log(\"hello\")${JSCodeStyleSettings.getSemicolon(psi)}")

              // The editor opening is queued to run later instead of inside the write command.
              ApplicationManager.getApplication().invokeLater { EditorHelper.openInEditor(psi) }
            }
          })
        }
        finally {
          // Runs in finally so the files marked for adding are handed over even if creation
          // throws.
          adder.finish()
        }
      }
    }
  }
}
