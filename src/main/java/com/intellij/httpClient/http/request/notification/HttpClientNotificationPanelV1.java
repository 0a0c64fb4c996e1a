/*
 * Builds the older toolbar for an HTTP request file. It is a row of hyperlinks that run the
 * add-request, new-environment-file, convert and show-history actions, plus an examples link and a
 * run-all link with an icon at the panel's left edge. Each link fires an action by its id through
 * this panel. getData exposes the file and most of the links under dedicated data keys so other
 * code can locate them in this panel. The show-history link is kept only as a local, so no key
 * returns it.
 */
package com.intellij.httpClient.http.request.notification;

import com.intellij.codeInsight.intention.IntentionActionWithOptions;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.observable.properties.AtomicProperty;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.HyperlinkLabel;

import java.awt.BorderLayout;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("SameParameterValue")
final class HttpClientNotificationPanelV1 extends EditorNotificationPanel implements HttpClientNotificationPanel {
  private final VirtualFile myHttpRequestFile;
  @NotNull
  private final HttpClientNotificationPanelExamplesHyperlinkLabel myExamplesHyperlinkLabel;
  @NotNull
  private final HyperlinkLabel myAddRequestHyperlinkLabel;
  @NotNull
  private final HyperlinkLabel myRunAllRequestsHyperlinkLabel;
  @NotNull
  private final HyperlinkLabel myCreateEnvFileHyperlinkLabel;
  @NotNull
  private final HyperlinkLabel myConvertFromHyperlinkLabel;

  HttpClientNotificationPanelV1(@NotNull VirtualFile httpRequestFile,
                                @NotNull FileEditor fileEditor,
                                @NotNull AtomicProperty<Boolean> whatsNewNeededProperty) {
    // Uses the toolbar background color and the informational status instead of the default
    // notification look.
    super(fileEditor, getToolbarBackground(), null, Status.Info);
    myHttpRequestFile = httpRequestFile;

    // Each createActionLabel call adds a link that runs the named action, and the links appear in
    // the order they are created here.
    myAddRequestHyperlinkLabel = createActionLabel(
      RestClientBundle.message("action.HTTPClient.AddRequest.notification.label"),
      "HTTPClient.AddRequest"
    );
    myCreateEnvFileHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.create.new.environment.file.action.toolbar"),
      "HTTPClientNewEnvironmentFile"
    );
    myConvertFromHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.convert.from.toolbar"),
      "HTTPClient.Convert"
    );
    HyperlinkLabel showHistoryHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.show.log.file.action.toolbar"),
      "RESTClient.ShowHistory"
    );
    showHistoryHyperlinkLabel.setToolTipText(RestClientBundle.message("action.RESTClient.ShowHistory.text"));

    // The callback sends each example action id through this panel's executeAction, so examples
    // run with this panel as their context. The label also receives the what's-new property
    // created for this editor.
    myExamplesHyperlinkLabel = new HttpClientNotificationPanelExamplesHyperlinkLabel(
      actionId -> executeAction(actionId),
      whatsNewNeededProperty,
      false
    );
    // This label is built outside createActionLabel, so its component has to be added to the links
    // panel explicitly. It lands after the four action links created above.
    myLinksPanel.add(myExamplesHyperlinkLabel.getComponent());

    // Created last, and unlike the other links it is placed on the panel itself rather than in the
    // links panel.
    myRunAllRequestsHyperlinkLabel = createRunAllActionLabel();
  }

  @Override
  protected @NotNull String getActionPlace() {
    // Place string reported for actions executed from this panel's links.
    return "HttpClient.NotificationPanel";
  }

  @Override
  public @Nullable IntentionActionWithOptions getIntentionAction() {
    // This panel offers no intention action.
    return null;
  }

  @Override
  public @Nullable Object getData(@NotNull
                                  @NonNls String dataId) {
    // The keys are checked in order, and any id not listed falls through to null, meaning this
    // panel supplies no value for it.
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
      return myHttpRequestFile;
    }
    else if (HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL.is(dataId)) {
      // Returns the wrapped Swing component, not the examples label object itself.
      return myExamplesHyperlinkLabel.getComponent();
    }
    else if (HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL.is(dataId)) {
      return myAddRequestHyperlinkLabel;
    }
    else if (HttpClientDataKeys.RUN_ALL_TOOLBAR_HYPERLINK_LABEL.is(dataId)) {
      return myRunAllRequestsHyperlinkLabel;
    }
    else if (HttpClientDataKeys.CREATE_ENV_FILE_HYPERLINK_LABEL.is(dataId)) {
      return myCreateEnvFileHyperlinkLabel;
    }
    else if (HttpClientDataKeys.CONVERT_FROM_HYPERLINK_LABEL.is(dataId)) {
      return myConvertFromHyperlinkLabel;
    }
    return null;
  }

  private @NotNull HyperlinkLabel createRunAllActionLabel() {
    // Built by hand rather than with createActionLabel so it can carry its own tooltip and icon
    // and be positioned separately.
    HyperlinkLabel actionLabel = new HyperlinkLabel(RestClientBundle.message("action.HTTPClient.RunAll.text.in.notification"), getBackground());
    actionLabel.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(@NotNull
                                        HyperlinkEvent hyperlinkEvent) {
        executeAction("HTTPClient.RunAll");
      }
    });
    actionLabel.setToolTipText(RestClientBundle.message("action.HTTPClient.RunAll.text"));
    actionLabel.setIcon(AllIcons.Actions.RunAll);
    // Adding it at BorderLayout.WEST puts it on the left side of the panel, apart from the links
    // panel.
    add(BorderLayout.WEST, actionLabel);
    return actionLabel;
  }
}
