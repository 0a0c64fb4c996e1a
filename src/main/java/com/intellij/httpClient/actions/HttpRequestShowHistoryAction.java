/*
 * Opens the HTTP request history log file in an editor. update swaps in a history icon on the V2
 * toolbar and disables the action while the log file itself is the current file. actionPerformed
 * asks the history manager for the log file and opens it. When there is no usable project or the
 * log file is invalid, it shows an error balloon instead. The balloon can carry a link that runs
 * the exception's fix, and both showing the error and clicking the link are logged to usage
 * statistics.
 */
package com.intellij.httpClient.actions;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelV2Kt;
import com.intellij.httpClient.http.request.run.HttpClientHistoryUsage;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.httpClient.http.request.run.HttpRequestInvalidLogFileException;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.awt.RelativePoint;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestShowHistoryAction extends AnAction implements DumbAware {

  @Override
  public void update(@NotNull AnActionEvent e) {
    Boolean isNonClassic = e.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2);
    // The data key may be absent, so null is checked before unboxing.
    if (isNonClassic != null && isNonClassic) {
      e.getPresentation().setIcon(AllIcons.Vcs.History);

    }

    Project project = e.getProject();
    if (project != null && !project.isDefault()) {
      VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
      // With no file in context, the enabled state is left as the platform set it.
      if (file == null) return;

      VirtualFile logFile = HttpRequestHistoryManager.getInstance(project).findLogFile();
      // Objects.equals tolerates a null log file; when none is found, the action stays enabled for
      // any current file.
      e.getPresentation().setEnabled(!Objects.equals(file, logFile));
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent event) {
    Project project = event.getProject();
    // A missing or default project has no history, so a GENERAL-type balloon is shown with no
    // project and no fix link.
    if (project == null || project.isDefault()) {
      showErrorBalloon(null, event, RestClientBundle.message("http.request.show.log.file.action.failed.default.project"), null,
                       HttpClientHistoryUsage.ProblemType.GENERAL);
    }
    else {
      try {
        // getLogFile reports problems by throwing HttpRequestInvalidLogFileException, whose
        // message, fix and problem type drive the balloon.
        HttpRequestPsiFile logFile = HttpRequestHistoryManager.getInstance(project).getLogFile();
        FileEditorManager.getInstance(project).openFile(logFile.getVirtualFile(), true);
      }
      catch (HttpRequestInvalidLogFileException e) {
        showErrorBalloon(project, event, e.getMessage(), e.getProblemFix(), e.getProblemType());
      }
    }
  }

  protected void showErrorBalloon(@Nullable Project project,
                                  @NotNull AnActionEvent event,
                                  @NotNull @NlsContexts.PopupContent String message,
                                  @Nullable HttpRequestInvalidLogFileException.ProblemFix problemFix,
                                  @NotNull HttpClientHistoryUsage.ProblemType problemType) {

    // The balloon is anchored at the click point for mouse invocations; for keyboard or other
    // input the location is guessed from the data context.
    RelativePoint point = event.getInputEvent() instanceof MouseEvent mouseEvent
                          ? new RelativePoint(mouseEvent)
                          : JBPopupFactory.getInstance().guessBestPopupLocation(event.getDataContext());

    String fullMessage = problemFix != null ? messageWithFixLink(message, problemFix) : message;

    // Without a fix there is no listener, and the message also carries no link.
    HyperlinkAdapter listener = problemFix == null ? null : new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(@NotNull HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          HttpClientHistoryUsage.FIX_INVALID_LOG_LINK_CLICKED.log(problemType);
          problemFix.action().run();
        }
      }
    };

    BalloonBuilder builder = JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(fullMessage, MessageType.ERROR, listener)
      .setFadeoutTime(fullMessage.length() > 100 ? 5000 : 2000);
    if (project != null) {
      // Ties the balloon's lifetime to the project's history manager; with no project, no
      // disposable is set.
      builder.setDisposable(HttpRequestHistoryManager.getInstance(project));
    }

    Balloon balloon = builder.createBalloon();
    balloon.show(point, Balloon.Position.below);

    // Logged on every shown balloon, including the default-project case.
    HttpClientHistoryUsage.ERROR_ABOUT_INVALID_LOG_SHOWN.log(problemType);
  }

  private static @NlsContexts.PopupContent @NotNull String messageWithFixLink(@Nls @NotNull String message,
                                                                              HttpRequestInvalidLogFileException.@NotNull ProblemFix problemFix) {
    // The link href is a fixed string the listener never reads; any activated link runs the fix
    // action.
    return new HtmlBuilder()
      .append(message).br().appendLink("\"config\"", problemFix.text())
      .toString();
  }
}
