/*
 * Puts a run gutter marker on the FROM keyword of the first FROM command in a Dockerfile and
 * builds the popup actions behind it. getInfo narrows elements down to that keyword, then supplies
 * a callback that hands the file to computeActions. computeActions lists run, build and edit
 * actions for matching existing run configurations, then actions that create temporary or new
 * configurations for Docker servers those configurations don't already use. The temporary actions
 * call customizeFileBasedConfiguration so the auto-detected context folder is set before they
 * fire; the build variants also switch the configuration to build only.
 */
package com.intellij.docker.dockerFile;

import com.intellij.docker.ConfigureNewRunConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.DockerRunConfigurationCreator;
import com.intellij.docker.DockerRunLineMarkerProviderBase;
import com.intellij.docker.EditExistingRunConfig;
import com.intellij.docker.FireAsTemporaryRunConfigAction;
import com.intellij.docker.RunConfigActionBase;
import com.intellij.docker.RunExistingRunConfig;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.utils.DockerUtils;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerFileRunLineMarkerProvider extends DockerRunLineMarkerProviderBase {

  @Override
  public RunLineMarkerContributor.Info getInfo(@NotNull PsiElement psi) {
    ASTNode node = psi.getNode();
    // Elements without an AST node can't be checked for the FROM token type, so they get no
    // marker.
    if (node == null) {
      return null;
    }
    if (node.getElementType() != DockerTokenTypes.FROM) {
      return null;
    }
    // The FROM token alone isn't enough; the element must also sit in a Dockerfile PSI file.
    if (!(psi.getContainingFile() instanceof DockerPsiFile)) {
      return null;
    }
    DockerPsiCommand command = PsiTreeUtil.getParentOfType(psi, DockerPsiCommand.class);
    // Only the first FROM in the file gets a marker: for "FROM alpine AS builder" followed by
    // "FROM zookeeper", the second command finds the first as an earlier sibling and returns null.
    // The actions aren't built here; the callback builds them from the file it is given, each time
    // with a fresh creator for the element's project.
    if (command != null && findPreviousFromCommand(command) == null) {
      return
        createInfo(
          psi,
          AllIcons.RunConfigurations.TestState.Run_run,
          (e, a) -> getGenericTooltip(),
          (file) -> computeActions(new DockerRunConfigurationCreator(psi.getProject()), file)
        );
    }
    return null;
  }


  /**
   * For: FROM alpine AS builder
   * .......FROM zookeeper
   * cmd: zookeeper
   *
   * @return null if no previous found
   */
  @Nullable
  private static DockerFileFromCommand findPreviousFromCommand(@NotNull DockerPsiCommand command) {
    // Walks backwards over siblings at the same tree level only and returns the nearest earlier
    // FROM command.
    for (PsiElement cur = command.getPrevSibling(); cur != null; cur = cur.getPrevSibling()) {
      if (cur instanceof DockerFileFromCommand) {
        return ((DockerFileFromCommand)cur);
      }
    }
    return null;
  }

  private static AnAction[] computeActions(@NotNull DockerRunConfigurationCreator helper, @NotNull VirtualFile sourceFile) {
    DockerFileDeploymentSourceType dockerType = DockerFileDeploymentSourceType.getInstance();
    // Excludes configurations for this file whose wrapper, checked through fromConfig, has build
    // options containing "--target " with BuildKit enabled.
    List<DockerRunConfig.Wrapper> foundConfigs =
      ContainerUtil.filter(DockerRunConfig.Wrapper.dockerConfigs(helper.getProject(), sourceFile, dockerType), wrapper ->
        !wrapper.fromConfig(
          c -> c.getBuildCliOptions().contains("--target ") && c.isBuildKitEnabled()));
    // Each kept configuration contributes four entries in order: run, build, edit and a separator.
    LinkedList<AnAction> knownsGroup = new LinkedList<>();
    for (DockerRunConfig.Wrapper nextFound : foundConfigs) {
      knownsGroup.add(new RunExistingRunConfig(helper, nextFound));
      knownsGroup.add(new BuildExistingRunConfig(helper, nextFound));
      knownsGroup.add(new EditExistingRunConfig(helper, nextFound));
      knownsGroup.add(new Separator());
    }

    List<RemoteServer<DockerCloudConfiguration>> allServers = listAllDockerAccounts();
    LinkedList<AnAction> unknownsGroup = new LinkedList<>();
    // With no Docker accounts at all, the only creation action configures a new run configuration
    // with no server, shown with the Docker icon.
    if (allServers.isEmpty()) {
      ConfigureNewRunConfig theOnlyAction =
        new ConfigureNewRunConfig(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), null);
      theOnlyAction.getTemplatePresentation().setIcon(DockerIcons.Docker);
      unknownsGroup.add(theOnlyAction);
    }
    else {
      // Only servers not already used by a found configuration are offered. One remaining server
      // gets direct run and build entries; two or more get a run popup and a build popup with one
      // entry per server; none gets no temporary actions.
      List<RemoteServer<DockerCloudConfiguration>> remainingServers = DockerUtils.allServersExceptKnowns(foundConfigs);
      RemoteServer<DockerCloudConfiguration> theOnlyServer = ContainerUtil.getOnlyItem(remainingServers);
      if (theOnlyServer != null) {
        unknownsGroup.add(new RunTemporaryRunConfigAction(helper, sourceFile, theOnlyServer));
        unknownsGroup.add(new BuildTemporaryRunConfigAction(helper, sourceFile, theOnlyServer));
      }
      else if (!remainingServers.isEmpty()) {
        DefaultActionGroup runGroup = DefaultActionGroup.createPopupGroup(DockerBundle.messagePointer(
          "DockerFileRunLineMarkerProvider.action.group.run"));
        runGroup.getTemplatePresentation().setIcon(DockerIcons.Docker);
        DefaultActionGroup buildGroup = DefaultActionGroup.createPopupGroup(DockerBundle.messagePointer(
          "DockerFileRunLineMarkerProvider.action.group.build"));
        for (RemoteServer<DockerCloudConfiguration> nextDocker : remainingServers) {
          runGroup.add(new RunTemporaryRunConfigAction(helper, sourceFile, nextDocker));
          buildGroup.add(new BuildTemporaryRunConfigAction(helper, sourceFile, nextDocker));
        }
        unknownsGroup.add(runGroup);
        unknownsGroup.add(buildGroup);
      }

      // The new-configuration action is prefilled with the single remaining server or the first of
      // several, and is left out when every server is already used. Example: three servers with
      // one used by an existing configuration leave two, so both popups list two entries and the
      // new action uses the first of them.
      RemoteServer<DockerCloudConfiguration> firstServer = theOnlyServer != null
                                                           ? theOnlyServer
                                                           : remainingServers.isEmpty() ? null : remainingServers.get(0);
      if (firstServer != null) {
        unknownsGroup.add(
          new ConfigureNewRunConfig(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), firstServer));
      }
    }
    return combineActions(knownsGroup, unknownsGroup);
  }

  /**
   * Sets the configuration's context folder from detection on the Dockerfile's PSI; leaves it
   * unchanged when the file doesn't resolve to a Dockerfile PSI file or detection returns null.
   */
  private static void customizeFileBasedConfiguration(@NotNull Project project,
                                                      @NotNull VirtualFile dockerFile,
                                                      @NotNull DockerDeploymentConfiguration configuration) {
    PsiFile file = PsiManager.getInstance(project).findFile(dockerFile);
    if (file instanceof DockerPsiFile) {
      String autoDetectedContextPath = DockerFileContextFolderDetectorKt.detectContextFolderForDockerfile((DockerPsiFile)file);
      if (autoDetectedContextPath != null) {
        configuration.setContextFolderPath(autoDetectedContextPath);
      }
    }
  }

  /**
   * Action for an existing configuration that executes it with the build-only flag set.
   */
  private static final class BuildExistingRunConfig extends RunConfigActionBase {
    @NotNull private final DockerRunConfig.Wrapper myWrapper;

    BuildExistingRunConfig(@NotNull DockerRunConfigurationCreator helper,
                           @NotNull DockerRunConfig.Wrapper wrapper) {
      super(helper);
      myWrapper = wrapper;
      getTemplatePresentation()
        .setText(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.BuildExistingRunConfig.text", myWrapper.getRunConfigName()));
    }

    @Override
    public void execute() {
      // The flag must be applied before executing, since execution reads the wrapper's settings.
      myWrapper.applyToConfig((e) -> e.setBuildOnly(true));
      getHelper().executeConfiguration(myWrapper.getSettings());
    }
  }

  /**
   * Temporary run action keeping the base customization and adding the detected context folder.
   */
  private static class RunTemporaryRunConfigAction extends FireAsTemporaryRunConfigAction {
    RunTemporaryRunConfigAction(@NotNull DockerRunConfigurationCreator helper,
                                @NotNull VirtualFile sourceFile,
                                @NotNull RemoteServer<DockerCloudConfiguration> docker) {
      super(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), docker);
    }

    @Override
    protected void customize(DockerRunConfig.Wrapper wrapper) {
      super.customize(wrapper);
      // A null wrapper gets only what the base customization does.
      if (wrapper != null) {
        wrapper.applyToConfig((e) -> customizeFileBasedConfiguration(getProject(), getSourceFile(), e));
      }
    }
  }

  /**
   * Build variant that overrides customize without calling super, replacing the base customization
   * with build-only plus the detected context folder.
   */
  private static class BuildTemporaryRunConfigAction extends FireAsTemporaryRunConfigAction {
    BuildTemporaryRunConfigAction(@NotNull DockerRunConfigurationCreator helper,
                                  @NotNull VirtualFile sourceFile,
                                  @NotNull RemoteServer<DockerCloudConfiguration> docker) {
      super(helper, sourceFile, DockerFileDeploymentSourceType.getInstance(), docker);
      getTemplatePresentation()
        .setText(DockerBundle.messagePointer("DockerFileRunLineMarkerProvider.BuildAsTemporaryRunConfig.text", docker.getName()));
    }

    @Override
    protected void customize(DockerRunConfig.Wrapper wrapper) {
      // A null wrapper is left untouched.
      if (wrapper != null) {
        wrapper.applyToConfig((e) -> {
          e.setBuildOnly(true);
          customizeFileBasedConfiguration(getProject(), getSourceFile(), e);
        });
      }
    }
  }
}
