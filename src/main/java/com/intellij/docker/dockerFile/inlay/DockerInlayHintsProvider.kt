/*
 * Shows a clickable icon before the stage name of each `FROM ... AS name` line in a Dockerfile, to
 * build or run that named stage. The collector finds FROM tokens and looks up the file's existing
 * Docker run configurations whose `--target` option names the stage and that have BuildKit
 * enabled. The number of matches picks the icon and tooltip. On click, showPopupOrRun either acts
 * at once (creates a config, builds on the only server, or runs or edits the one match) or opens a
 * popup of actions. defaultConfigCustomisation sets up new configs so that later passes find them
 * as matches.
 */
package com.intellij.docker.dockerFile.inlay

import com.intellij.codeInsight.hints.FactoryInlayHintsCollector
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerIcons
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.EditExistingRunConfig
import com.intellij.docker.RunOrBuildExistingRunConfig
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.detectContextFolderForDockerfile
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.i18n.DockerBundle.messagePointer
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.Icon
import org.jetbrains.annotations.Nls

/**
 * Settings key shared with the provider's `key`; the hints have no options, hence NoSettings.
 */
internal val KEY: SettingsKey<NoSettings> = SettingsKey("docker.inlay.hints")

/**
 * Returns the Docker servers registered in RemoteServersManager; their count decides whether a
 * click builds at once or shows a popup.
 */
internal fun getDockerServers(): List<RemoteServer<DockerCloudConfiguration>> {
  return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())
}

/**
 * Makes a wrapper build only the given stage and returns the same wrapper, or null when wrapper is
 * null. For imageName `app` and stage `builder`, it sets the tag to `app_builder` and the CLI
 * options to `--target builder`.
 */
internal fun defaultConfigCustomisation(wrapper: DockerRunConfig.Wrapper?,
                                        imageName: String,
                                        declaredName: String,
                                        sourceFile: VirtualFile?,
                                        project: Project) =
  wrapper?.apply {
    // BuildKit on plus options of exactly `--target <name>` are what isForNamedTarget checks, so a
    // config made here is matched to its stage on the next pass.
    applyToConfig { it.isBuildKitEnabled = true }
    applyToConfig { it.buildCliOptions = "--target $declaredName" }
    applyToConfig { it.isBuildOnly = true }
    applyToConfig { it.theOnlyImageTag = "${imageName}_${declaredName}" }
    // The context folder is set only when the file resolves to a DockerPsiFile; otherwise it is
    // left as the wrapper had it.
    sourceFile?.let {
      val dockerPsiFile = PsiManager.getInstance(project).findFile(it)
      if (dockerPsiFile is DockerPsiFile) {
        applyToConfig { config -> config.contextFolderPath = detectContextFolderForDockerfile(dockerPsiFile) }
      }
    }
    // The name is the config's source file path, a space and the stage name, e.g. `<path>
    // builder`.
    config.name = "${fromConfig { it.sourceFilePath }} ${declaredName}"
  }

class DockerInlayHintsProvider : InlayHintsProvider<NoSettings> {

  override val name: String = message("DockerInlayHintsProvider.name")
  override val key: SettingsKey<NoSettings> = KEY
  override val previewText: String? = null
  override fun createSettings() = NoSettings()
  override val description: String = message("an.icon.to.quickly.build")

  override fun createConfigurable(settings: NoSettings): ImmediateConfigurable {
    return DockerInlayHintsConfigurable()
  }

  /**
   * Returns null, meaning no hints, while the project is in dumb mode and for the default project.
   */
  override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector? {
    return if (!DumbService.isDumb(file.project) && !file.project.isDefault) MyCollector(editor)
    else null
  }

  private class MyCollector(editor: Editor) : FactoryInlayHintsCollector( editor) {

    private val scaleFactory = ScaleAwarePresentationFactory(editor, factory)

    /**
     * Returns false only for an element without an AST node, which stops collection; every other
     * path returns true so the traversal goes on. Only FROM keyword tokens add a hint.
     */
    override fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean {
      val elementType = element.node?.elementType ?: return false

      if (elementType == DockerTokenTypes.FROM) {
        // build from stage
        val fromCommand = PsiTreeUtil.getParentOfType(element, DockerFileFromCommand::class.java) ?: return true

        // A FROM without `AS name` has no stage declaration and gets no hint.
        val fromStageDeclaration = fromCommand.fromStageDeclaration ?: return true
        if (isValidFromStage(fromStageDeclaration)) {
          // The name chain texts are joined with no separator into the base image text, which
          // later serves as imageName for new configs and temporary builds.
          val from = fromCommand.nameChainList.joinToString("") { it.text }
          val declaredName = fromStageDeclaration.declaredName
          val presentation = buildPresentation(from, declaredName.text, declaredName, editor)
          // The hint goes right at the start of the stage name, tied to the text before it and not
          // moved to the line end.
          sink.addInlineElement(declaredName.textRange.startOffset, true, presentation, false)
        }
      }
      return true
    }

    /**
     * Matching configs are computed here and captured by the click handler, so a click acts on the
     * configs found in the last hint pass, not those present at click time.
     */
    private fun buildPresentation(from: String, targetName: String, element: PsiElement, editor: Editor): InlayPresentation {
      // A file with no virtual file yields no configs, so its hint shows the build icon and
      // tooltip.
      val configs = element.containingFile.virtualFile?.let { virtualFile ->
        DockerRunConfig.Wrapper.dockerConfigs(element.project, virtualFile, DockerFileDeploymentSourceType.getInstance())
          .filter { isForNamedTarget(it, targetName) }
      } ?: emptyList()

      val tooltip = computeTooltip(configs, targetName)
      val icon = scaleFactory.smallScaledIcon(computeIcon(configs))
      val containerSeq = scaleFactory.container(
        icon,
        InlayPresentationFactory.Padding(2, 2, 1, 1),
        InlayPresentationFactory.RoundedCorners(6, 6),
        editor.colorsScheme.getColor(DefaultLanguageHighlighterColors.INLINE_REFACTORING_SETTINGS_DEFAULT)
      )

      val withTooltip = factory.withTooltip(tooltip, scaleFactory.lineCentered(containerSeq))
      val vf = element.containingFile.virtualFile
      // referenceOnHover makes the icon clickable; the click does nothing when the file has no
      // virtual file.
      val run = factory.referenceOnHover(withTooltip) { mouseEvent: MouseEvent, _: Point ->
        vf?.let {
          showPopupOrRun(from, targetName, mouseEvent, element, it, configs)
        }
      }
      // The padded empty text adds spacing after the icon, before the stage name.
      return factory.seq(run,
                         scaleFactory.inset(factory.text(""), 0, 6, 0, 0))
    }

    /**
     * The icon reflects what a click does: no config or one build-only config shows build, one
     * other config shows run, and two or more show a chooser.
     */
    private fun computeIcon(configs: List<DockerRunConfig.Wrapper>): Icon {
      return when (configs.size) {
        0 -> AllIcons.Actions.Compile
        1 -> if (configs.first().fromConfig { it.isBuildOnly }) AllIcons.Actions.Compile
             else AllIcons.RunConfigurations.TestState.Run
        else -> AllIcons.Actions.FindAndShowNextMatches
      }
    }

    /**
     * Uses the same three cases as computeIcon, so the tooltip and icon agree.
     */
    @Nls
    private fun computeTooltip(configs: List<DockerRunConfig.Wrapper>, targetName: String): String {
      return when (configs.size) {
        0 -> message("DockerInlayHintsProvider.tooltip.build", targetName)
        1 -> if (configs.first().fromConfig { it.isBuildOnly }) message("DockerInlayHintsProvider.tooltip.build", targetName)
             else message("DockerInlayHintsProvider.tooltip.run", targetName)
        else -> message("DockerInlayHintsProvider.tooltip.all", targetName)
      }
    }

    /**
     * Trace: no configs and two servers give a popup group with one temporary build per server.
     * One config and no servers opens that config for editing. Three configs give three Run/Edit
     * pairs, each followed by a separator.
     */
    private fun showPopupOrRun(
      from: String, targetName: String, mouseEvent: MouseEvent, element: PsiElement, vf: VirtualFile,
      configs: List<DockerRunConfig.Wrapper>,
    ) {
      val helper = DockerRunConfigurationCreator(element.project)

      val actions = getDockerServers()
      val mainGroup = DefaultActionGroup()

      when (configs.size) {
        0 -> {
          when (actions.size) {
            0 -> {
              // With no Docker server, DockerInlayNewRunConfig starts a new config that
              // defaultConfigCustomisation fills in for this stage.
              DockerInlayNewRunConfig(helper, vf, from, targetName, DockerFileDeploymentSourceType.getInstance()).execute()
              return
            }
            1 -> {
              // With exactly one server, the stage is built as a temporary action on it without a
              // popup.
              BuildNamedStageAsTemporaryAction(from, targetName, helper, vf, actions.first()).execute()
              return
            }
            else -> {
              val buildAsTemporarySubGroup = DefaultActionGroup.createPopupGroup(
                messagePointer("DockerFileRunLineMarkerProvider.action.group.build"))
              buildAsTemporarySubGroup.templatePresentation.icon = DockerIcons.Docker

              for (action in actions) {
                buildAsTemporarySubGroup.add(BuildNamedStageAsTemporaryAction(from, targetName, helper, vf, action))
              }
              mainGroup.add(buildAsTemporarySubGroup)
            }
          }
        }
        1 -> {
          // With no server to run on, the single matching config is opened for editing instead.
          if (actions.isEmpty())
            EditExistingRunConfig(helper, configs.first()).execute()
          else RunOrBuildExistingRunConfig(helper, configs.first()).execute()
          return
        }
        else -> {
          for (cfg in configs) {
            mainGroup.add(RunOrBuildExistingRunConfig(helper, cfg))
            mainGroup.add(EditExistingRunConfig(helper, cfg))
            mainGroup.add(Separator())
          }
        }
      }

      // Only the several-servers and several-configs branches reach this point; all other branches
      // return earlier.
      val title = message("DockerInlayHintsProvider.popup.title", targetName)
      val showPopup = DockerInlayPopupAction(title, mainGroup, mouseEvent)
      // The popup needs a data context, fetched asynchronously from the focused component; the
      // popup is shown when it resolves.
      DataManager.getInstance().dataContextFromFocusAsync
        .onSuccess {
          showPopup(it)
        }
    }

    /**
     * Matches only when the text after `--target ` equals the stage name exactly and BuildKit is
     * on. For example, `--target builder --no-cache` leaves `builder --no-cache` and does not
     * match `builder`.
     */
    private fun isForNamedTarget(it: DockerRunConfig.Wrapper, targetName: String): Boolean {
      return it.fromConfig { dockerConfig ->
        val target = tryGetTargetName(dockerConfig.buildCliOptions)
        target == targetName && dockerConfig.isBuildKitEnabled
      }
    }

    /**
     * Null gives an empty string; without `--target ` in the options, substringAfter returns the
     * whole string unchanged.
     */
    private fun tryGetTargetName(target: @NlsSafe String?): @NlsSafe String {
      if (target == null) return ""
      return target.substringAfter("--target ")
    }


    /**
     * Skips a stage whose PSI is invalid or whose name is directly followed by a parse error.
     */
    private fun isValidFromStage(fromStageDeclaration: DockerFileFromStageDeclaration) = fromStageDeclaration.isValid
                                                                                        && fromStageDeclaration.declaredName.nextSibling !is PsiErrorElement

  }
}
