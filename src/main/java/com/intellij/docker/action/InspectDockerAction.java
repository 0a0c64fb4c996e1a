/*
 * Action that shows the inspect output of the selected Docker image, volume, network or container
 * in a details editor tab. Update enables it only for those four runtime kinds and sets a
 * description for each kind. On click it runs a CLI inspect with a one-second timeout,
 * pretty-prints the JSON on the UI thread and hands the text to ShowAsJsonConsumer. That class
 * reuses the existing inspect tab of the runtime, or creates one. If the CLI call fails or times
 * out, the runtime's own inspectJson result is shown instead, without reformatting.
 */
package com.intellij.docker.action;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.docker.cli.DockerCliExecutorKt;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.runtimes.DockerImageRuntime;
import com.intellij.docker.runtimes.DockerNetworkRuntime;
import com.intellij.docker.runtimes.DockerPhysicalRuntime;
import com.intellij.docker.runtimes.DockerRuntime;
import com.intellij.docker.runtimes.DockerVolumeRuntime;
import com.intellij.docker.view.details.DockerDetailsTab;
import com.intellij.docker.view.details.DockerTabManager;
import com.intellij.docker.view.details.EditorTextFieldTab;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.EdtExecutorService;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the inspect JSON of the selected Docker image, volume, network or container in a details tab.
 */
public class InspectDockerAction extends DumbAwareAction {

  private static final Logger LOG = Logger.getInstance(InspectDockerAction.class);

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // A null target hides the action.
    DockerRuntime target = ServiceViewActionUtils.getTarget(e, DockerRuntime.class);
    if (target != null) {
      if (target instanceof DockerImageRuntime) {
        presentation.setEnabledAndVisible(true);
        presentation.setDescription(DockerBundle.message("InspectDockerAction.description.image"));
      } else if (target instanceof DockerVolumeRuntime) {
        presentation.setEnabledAndVisible(true);
        presentation.setDescription(DockerBundle.message("InspectDockerAction.description.volume"));
      } else if (target instanceof DockerNetworkRuntime) {
        presentation.setEnabledAndVisible(true);
        presentation.setDescription(DockerBundle.message("InspectDockerAction.description.network"));
      } else if (target instanceof DockerApplicationRuntime) {
        presentation.setEnabledAndVisible(true);
        presentation.setDescription(DockerBundle.message("InspectDockerAction.description.container"));
      } else {
        // Any other DockerRuntime kind hides the action.
        presentation.setEnabledAndVisible(false);
      }
    } else {
      presentation.setEnabledAndVisible(false);
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // Runtimes that are not DockerPhysicalRuntime cast to null, and the action then does nothing.
    DockerPhysicalRuntime<?> runtime = Optional.ofNullable(ServiceViewActionUtils.getTarget(e, DockerRuntime.class))
      .map(r -> ObjectUtils.tryCast(r, DockerPhysicalRuntime.class))
      .orElse(null);
    if (runtime == null) {
      return;
    }
    // If the CLI does not answer within 1000 ms, the future completes exceptionally and the
    // fallback below runs.
    DockerCliExecutorKt.inspect(runtime, "json .").orTimeout(1000, TimeUnit.MILLISECONDS)
      .thenAcceptAsync(json -> {
        // Reading into a tree and writing back with the default pretty printer reformats the text:
        // a compact {"a":1} becomes an indented, multi-line object.
        ObjectMapper mapper = new ObjectMapper();
        ShowAsJsonConsumer consumer = new ShowAsJsonConsumer(project, runtime, getTabTitle());
        try {
          consumer.showAsJsonEditor(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(mapper.readTree(json)));
        } catch (JsonProcessingException ex) {
          // Malformed JSON is only logged; because the exception is caught here, the fallback does
          // not run and no tab is shown.
          LOG.error(ex);
        }
      }, EdtExecutorService.getInstance())
      .exceptionally(ex -> {
        // Reached on a CLI failure, on a timeout, or on an unchecked exception thrown while
        // showing the tab.
        LOG.warn(ex);
        // Use fallback API and at least display a result (without formatted JSON)
        runtime.inspectJson()
          .thenApplyAsync(json -> {
            ShowAsJsonConsumer consumer = new ShowAsJsonConsumer(project, runtime, getTabTitle());
            return consumer.showAsJsonEditor(json);
          }, EdtExecutorService.getInstance());
        // Returning null turns the failed stage into a normal completion.
        return null;
      });
  }

  private static @Nls String getTabTitle() {
    return DockerBundle.message("InspectDockerAction.tab.title");
  }

  /**
   * Bound to one project, runtime and title; the title is what identifies the tab for reuse.
   */
  public static class ShowAsJsonConsumer {
    private final Project myProject;
    private final DockerPhysicalRuntime<?> myRuntime;
    private final @Nls String myTabTitle;

    public ShowAsJsonConsumer(@NotNull Project project, @NotNull DockerPhysicalRuntime<?> runtime, @Nls @NotNull String tabTitle) {
      this.myRuntime = runtime;
      this.myProject = project;
      this.myTabTitle = tabTitle;
    }

    /**
     * Returns target tab
     */
    public @Nullable DockerDetailsTab showAsJsonEditor(String preparedText) {
      // The result can arrive after the project closed; in that case nothing is shown.
      if (myProject.isDisposed()) return null;
      DockerTabManager manager = myRuntime.getTabManager$intellij_clouds_docker();

      // The cast holds because isMatchingTab only accepts EditorTextFieldTab instances.
      EditorTextFieldTab targetTab = (EditorTextFieldTab)manager.findTab(this::isMatchingTab);

      if (targetTab != null) {
        // The existing tab's text is replaced, so repeated inspects do not stack up tabs.
        targetTab.replaceEditorText(preparedText);
        Content content = targetTab.getContent();
        manager.selectContent(content);
      } else {
        // A new tab is created with line numbers and code folding turned on in its editor
        // settings.
        targetTab = new EditorTextFieldTab(manager, myRuntime, () -> myTabTitle, findEditorLanguage(), preparedText, true, true,
                                           (EditorSettings settings) -> {
                                             settings.setLineNumbersShown(true);
                                             settings.setFoldingOutlineShown(true);
                                             return Unit.INSTANCE;
                                           });
        manager.addTab(targetTab);
        Content content = targetTab.getContent();
        manager.selectContent(content);
      }

      return targetTab;
    }

    private boolean isMatchingTab(DockerDetailsTab tab) {
      // Tabs are matched only by title, read from the tab's title supplier on each call.
      return tab instanceof EditorTextFieldTab && ((EditorTextFieldTab)tab).getTitle().get().equals(myTabTitle);
    }

    private static @NotNull Language findEditorLanguage() {
      // When no language with the ID "JSON" is registered, the editor falls back to plain text.
      Language result = Language.findLanguageByID("JSON");
      return result != null ? result : PlainTextLanguage.INSTANCE;
    }
  }
}
