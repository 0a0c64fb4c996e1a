/*
 * Quick fix that downloads the remote module behind a URL import on a background thread and tells
 * the user the outcome. applyFix only schedules the work; the background task downloads, registers
 * every returned module, then shows a balloon in the editor that was selected when the fix
 * started. Status messages are posted back to the UI thread and only while the project is still
 * open. A null download result ends the task without any message.
 */
package com.intellij.lang.javascript.modules.remote;

import com.intellij.codeInsight.intention.PriorityAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.inspections.DownloadLibraryQuickFix;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.ui.AppUIUtil;

import java.util.Collection;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries only the URL to download, so one instance can be applied again or started directly
 * through downloadInBackground.
 */
public class JSDownloadRemoteModuleQuickFix implements LocalQuickFix, PriorityAction {
  private final @NotNull String myUrl;

  public JSDownloadRemoteModuleQuickFix(@NotNull String url) {
    myUrl = url;
  }

  /**
   * Returns false because the fix does network work; running it inside a write action would block
   * the IDE.
   */
  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("js.url.import.usage.inspection.download.module.quick.fix.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    downloadInBackground(project);
  }

  /**
   * Public entry point apart from applyFix, returning the future so callers can wait for or cancel
   * the download.
   */
  public @NotNull Future<?> downloadInBackground(@NotNull Project project) {
    // Read on the calling thread before the task starts; it may be null when no text editor is
    // selected, in which case no status is shown.
    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    Task.Backgroundable task =
      new Task.Backgroundable(
        project,
        JavaScriptBundle.message("js.url.import.usage.inspection.download.module.0.quick.fix.progress", myUrl),
        true,
        PerformInBackgroundOption.ALWAYS_BACKGROUND) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          // The editor is checked only after this call, so modules are registered even when no
          // message can be shown.
          JSRemoteModulesDownloader.JSRemoteModuleDownloadResult result = JSDownloadRemoteModuleQuickFix.this.invoke(project, indicator);
          if (result == null) return;
          if (editor != null) {
            showResultStatus(editor, result);
          }
        }

        private void showResultStatus(@NotNull Editor editor, @NotNull JSRemoteModulesDownloader.JSRemoteModuleDownloadResult result) {
          // Three outcomes: no errors gives an info balloon; errors with some modules gives a
          // warning that lists the failed URLs as links; errors with no modules gives an error
          // balloon.
          if (!result.hasErrors()) {
            AppUIUtil.invokeLaterIfProjectAlive(project, () -> DownloadLibraryQuickFix.showStatus(
              project,
              editor,
              JavaScriptBundle.message("js.url.import.usage.inspection.download.module.0.quick.fix.success", myUrl),
              MessageType.INFO,
              true
            ));
          }
          else {
            Collection<JSRemoteModule> modules = result.getModules();
            // A non-empty module list alongside errors means a partial download, for example the
            // entry file arrived but one dependency request failed.
            if (!modules.isEmpty()) {
              HtmlBuilder htmlBuilder = new HtmlBuilder()
                      .append(JavaScriptBundle.message("js.url.import.usage.inspection.download.module.0.quick.fix.warning", myUrl))
                      .br()
                      .br()
                      .append(JavaScriptBundle.message("js.url.import.usage.inspection.download.module.0.quick.fix.warning.urls")).br();

              // Only the keys of the failed-request map are shown, one link per line, each link
              // using the URL as both target and text.
              for (@NlsSafe String url: result.getFailedRequests().keySet()) {
                htmlBuilder.appendLink(url, url).br();
              }
              AppUIUtil.invokeLaterIfProjectAlive(
                project,
                () -> DownloadLibraryQuickFix.showStatus(project, editor, htmlBuilder.toString(), MessageType.WARNING, false)
                );
            } else {
              AppUIUtil.invokeLaterIfProjectAlive(
                project,
                () -> DownloadLibraryQuickFix.showStatus(
                  project,
                  editor,
                  JavaScriptBundle.message("js.url.import.usage.inspection.download.module.0.quick.fix.failed", myUrl),
                  MessageType.ERROR,
                  true
                ));
            }
          }
        }
      };

    // The cast is needed because runProcessWithProgressAsynchronously, which returns a Future, is
    // reached through CoreProgressManager here.
    Future<?> future =
      ((CoreProgressManager)ProgressManager.getInstance()).runProcessWithProgressAsynchronously(
        task,
        new BackgroundableProcessIndicator(task),
        null
      );
    return future;
  }

  /**
   * Registers each downloaded module with the shared registry before returning, so the registry is
   * updated whether or not the caller shows a message.
   */
  private @Nullable JSRemoteModulesDownloader.JSRemoteModuleDownloadResult invoke(
    @NotNull Project project,
    @Nullable ProgressIndicator indicator
  ) {
    JSRemoteModulesDownloader downloader = JSRemoteModulesDownloader.getInstance(project);
    JSRemoteModulesDownloader.JSRemoteModuleDownloadResult result = downloader.downloadModule(myUrl, indicator);
    // A null download result is passed straight up, and the task then stops without any feedback.
    if (result == null) return null;

    Collection<JSRemoteModule> modules = result.getModules();
    for (JSRemoteModule module: modules) {
      JSRemoteModulesRegistry.getInstance().registerModule(module);
    }

    return result;
  }

  @Override
  public @NotNull Priority getPriority() {
    // TOP makes this fix sort ahead of other fixes for the same problem.
    return PriorityAction.Priority.TOP;
  }
}
