/*
 * Starts a deployment from a Docker image by showing a single-step list popup. The list holds
 * every Docker cloud deployment configuration whose server name matches the image's server and
 * whose single image tag equals the image id or its only repo tag, followed by one entry for
 * creating a new configuration. The action picks that repo tag and builds a Case holding the
 * project, server, id and tag. It then places the popup at the click point or at the best spot for
 * the data context. Choosing an entry either runs the existing configuration with the default run
 * executor or builds a new image configuration and fires its deployment.
 */
package com.intellij.docker.action.images;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerRunConfigurationCreator;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerImageRuntime;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurationManager;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateContainerAction extends ImageActionBase {
  @Override
  protected void doPerformAction(@NotNull AnActionEvent e, @NotNull DockerImageRuntime runtime) {
    Project project = e.getProject();
    // Without a project there is no deployment configuration manager, so the action silently does
    // nothing.
    if (project == null) return;
    // Offer to run an existing deployment configuration for the same server and image, or to create a new one.

    String optionalImageTag = null;
    // A null repo tag set is treated as empty, which leaves the tag null.
    Set<String> imageRepoTags = ObjectUtils.notNull(runtime.getImageRepoTags(), Collections.emptySet());
    // A tag is kept only when the image has exactly one repo tag; with zero or several, matching
    // and new configurations rely on the image id alone.
    if (imageRepoTags.size() == 1) {
      optionalImageTag = ContainerUtil.getFirstItem(imageRepoTags);
      // special notation for images without tags, such as in "docker run hello-world@sha256:abcde"
      if ("<none>:<none>".equals(optionalImageTag)) optionalImageTag = null;
    }
    RemoteServer<DockerCloudConfiguration> server = runtime.getContext().getServer();
    ListPopup popup = new Case(project, server, runtime.getId(), optionalImageTag).createPopup();
    // A mouse click on a toolbar ActionButton anchors the popup at the click point; other
    // invocations, such as from the keyboard, let the platform choose a position from the data
    // context.
    if (e.getInputEvent() instanceof MouseEvent && (e.getInputEvent().getComponent()) instanceof ActionButton) {
      popup.show(new RelativePoint((MouseEvent)e.getInputEvent()));
    }
    else {
      popup.showInBestPositionFor(e.getDataContext());
    }
  }


  /**
   * Holds what one popup needs: the project, the image's server, its id and its optional single
   * tag, all fixed at construction.
   */
  private static class Case {

    private final DockerCloudType myCloudType = DockerCloudType.getInstance();
    private final Project myProject;
    private final RemoteServer<DockerCloudConfiguration> myServer;
    private final String myImageId;
    private final String myOptionalImageTag;

    Case(Project project, RemoteServer<DockerCloudConfiguration> server, String imageId, @Nullable String optionalImageTag) {
      myProject = project;
      myServer = server;
      myImageId = imageId;
      myOptionalImageTag = optionalImageTag;
    }

    public ListPopup createPopup() {
      DeploymentConfigurationManager configurationManager = DeploymentConfigurationManager.getInstance(myProject);
      // The empty Optional stands for the create-new entry; it is the only empty element in the
      // list, so indexOf finds it at the end.
      Optional<RunnerAndConfigurationSettings> CREATE_NEW = Optional.empty();

      List<RunnerAndConfigurationSettings> existing =
        ContainerUtil.filter(configurationManager.getDeploymentConfigurations(myCloudType), this::isForTheSameServerAndImage);
      // Example: two matching configurations A and B give [Optional(A), Optional(B), empty], so
      // the create-new entry is always last.
      List<Optional<RunnerAndConfigurationSettings>> list =
        ContainerUtil.concat(ContainerUtil.map(existing, Optional::of), Collections.singletonList(CREATE_NEW));

      BaseListPopupStep<Optional<RunnerAndConfigurationSettings>> theOnlyStep =
        new BaseListPopupStep<Optional<RunnerAndConfigurationSettings>>(
          DockerBundle.message("CreateContainerAction.popup.title"),
          list) {
          @Override
          public Icon getIconFor(Optional<RunnerAndConfigurationSettings> value) {
            return null;
          }

          @Override
          @NotNull
          public String getTextFor(Optional<RunnerAndConfigurationSettings> value) {
            // Entries with a configuration show its name; the empty entry shows the bundled
            // default-action text.
            return value.map(RunnerAndConfigurationSettings::getName)
              .orElse(DockerBundle.message("CreateContainerAction.popup.defaultAction"));
          }

          @Override
          public PopupStep<?> onChosen(Optional<RunnerAndConfigurationSettings> selectedValue, boolean finalChoice) {
            // The run or deployment is deferred through doFinalStep, so it happens as the popup's
            // final step rather than inside the selection callback.
            return doFinalStep(() -> {
              if (selectedValue.isPresent()) {
                ProgramRunnerUtil.executeConfiguration(
                  selectedValue.get(),
                  DefaultRunExecutor.getRunExecutorInstance());
              }
              else {
                createAndRunImageConfiguration();
              }
            });
          }
        };
      // When nothing matches, the list holds only the create-new entry at index 0, and it is made
      // the default option.
      if (existing.isEmpty()) {
        theOnlyStep.setDefaultOptionIndex(list.indexOf(CREATE_NEW));
      }
      ListPopup result = JBPopupFactory.getInstance().createListPopup(theOnlyStep);
      result.setHandleAutoSelectionBeforeShow(true);
      return result;
    }

    private void createAndRunImageConfiguration() {
      DockerImageDeploymentSourceType imageType = DockerImageDeploymentSourceType.getInstance();
      DeploymentSource imageSource = imageType.getSingletonSource();

      DockerRunConfigurationCreator creator = new DockerRunConfigurationCreator(myProject);
      // The creator's template-based configuration for the image source type is preferred; when it
      // returns null, the Docker cloud type's default configuration for the singleton image source
      // is used.
      DockerDeploymentConfiguration deploymentConfiguration =
        Optional
          .ofNullable(creator.createDeploymentConfigurationFromTemplate(imageType))
          // supply default configuration
          .orElseGet(() ->
                       DockerCloudType
                         .getInstance()
                         .createDeploymentConfigurator(myProject)
                         .createDefaultConfiguration(imageSource));

      deploymentConfiguration.setTheOnlyImageTag(ObjectUtils.notNull(myOptionalImageTag, myImageId));
      creator.setupAndFireDeployment(imageSource, deploymentConfiguration, myServer);
    }

    /**
     * A configuration matches only if its server name equals this server's name, it has a
     * deployment source of the image source type, and its image tag matches. The casts rely on
     * every Docker cloud deployment configuration being a DeployToServerRunConfiguration carrying
     * a DockerDeploymentConfiguration.
     */
    private boolean isForTheSameServerAndImage(@NotNull RunnerAndConfigurationSettings settings) {
      //noinspection unchecked
      DeployToServerRunConfiguration<?, ?> configuration = (DeployToServerRunConfiguration<?, ?>)settings.getConfiguration();
      return StringUtil.equals(myServer.getName(), configuration.getServerName()) &&
             configuration.getDeploymentSource() != null &&
             configuration.getDeploymentSource().getType() instanceof DockerImageDeploymentSourceType &&
             isForTheSameImage((DockerDeploymentConfiguration)configuration.getDeploymentConfiguration());
    }

    /**
     * The configuration's tag counts only when it has exactly one separate image tag; zero or
     * several give null, which equals neither the id nor a non-null tag.
     */
    private boolean isForTheSameImage(@NotNull DockerDeploymentConfiguration configuration) {
      String thatIdOrTag = getTheOnlyItem(configuration.getSeparateImageTags());
      // Either form matches: a configuration that stores the image id is found even when the image
      // also has a repo tag.
      return myImageId.equals(thatIdOrTag) ||
             myOptionalImageTag != null && myOptionalImageTag.equals(thatIdOrTag);
    }

    @Nullable
    private static String getTheOnlyItem(@NotNull List<String> items) {
      return items.size() == 1 ? items.get(0) : null;
    }
  }
}
