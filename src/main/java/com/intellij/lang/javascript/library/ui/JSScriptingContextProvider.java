package com.intellij.lang.javascript.library.ui;

import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files of a scripting library for the project.
 */
public final class JSScriptingContextProvider {
  private JSScriptingContextProvider() {
  }

  /**
   * Downloads each URL with the download manager in a background task with the title, then hands the files downloaded
   * to the callback. A URL that fails is left out and its reason shown in an error dialog (over the component when one
   * is given); a cancelled download hands nothing on.
   */
  public static void doDownload(@NotNull Project project,
                                @NotNull List<String> urls,
                                @NotNull @NlsContexts.ProgressTitle String title,
                                @Nullable Component component,
                                @NotNull Consumer<? super List<File>> callback,
                                @NotNull JSDownloadManager downloadManager) {
    ProgressManager.getInstance().run(new Task.Backgroundable(project, title, true) {
      private final List<File> myFiles = new ArrayList<>();
      private final List<String> myErrors = new ArrayList<>();

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        downloadManager.setProgressIndicator(indicator);
        for (String url : urls) {
          indicator.checkCanceled();
          indicator.setText(url);
          String path = downloadManager.downloadLibrary(url, ".js");
          if (path != null) {
            myFiles.add(new File(path));
          }
          else {
            JSDownloadManager.JSDownloadException exception = downloadManager.getLastException();
            myErrors.add(exception == null ? url : url + ": " + exception.getReason());
          }
        }
      }

      @Override
      public void onSuccess() {
        if (!myErrors.isEmpty()) {
          String message = String.join("\n", myErrors);
          if (component == null) Messages.showErrorDialog(project, message, title);
          else Messages.showErrorDialog(component, message, title);
        }
        callback.consume(myFiles);
      }
    });
  }
}
