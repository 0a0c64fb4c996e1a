/*
 * Shows a popup of example HTTP request collections and opens the chosen one in an editor.
 * Built-in entries come from the `.http` files in a collection folder, keyed by a display name
 * built from each file name. External providers add more name-to-file entries, and a help entry is
 * always appended last. On a choice, the file lookup runs on a pooled thread, a non-blocking read
 * action checks that the file has a PSI file, and the UI thread may set a default environment
 * before opening it. A default or missing project, or a missing folder with no `.http` files,
 * produces a short error balloon instead.
 */
package com.intellij.httpClient.actions;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.HttpRequestCollectionProvider;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationWhatsNewService;
import com.intellij.httpClient.http.request.notification.HttpClientWhatsNewContentService;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.list.ListPopupImpl;
import com.intellij.ui.popup.list.PopupListElementRenderer;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.ui.UIUtil;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestOpenCollectionAction extends AnAction {

  /**
   * Help topic passed to `HelpManager` when the help entry is chosen.
   */
  private static final String HELP_ID = "Http_client_in__product__code_editor";

  /**
   * The display name of this file gets a separator above it, so it starts the group of "other"
   * examples at the end of the list.
   */
  private static final String FIRST_OTHER = "graphql-requests.http";
  /**
   * Display names derived from these file names sort after the regular examples; the match ignores
   * case.
   */
  private static final Set<String> OTHER_EXAMPLE_FILES = Set.of(FIRST_OTHER, "ws-requests.http", "whats-new.http");

  public HttpRequestOpenCollectionAction() {
    super(RestClientBundle.messagePointer("action.HTTPClient.OpenCollection.text"));
    getTemplatePresentation().setDescription(RestClientBundle.messagePointer("http.request.open.requests.collection.action.description"));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // A null project still reaches `showErrorBalloon`, which then shows the balloon without tying
    // it to a project service.
    if (project == null || project.isDefault()) {
      showErrorBalloon(project, e, RestClientBundle.message("http.request.open.requests.collection.action.failed.default.project"));
      return;
    }

    // `showOpenFilePopup` returns false only when `CollectionFiles.create` finds no folder or no
    // `.http` files in it.
    if (!showOpenFilePopup(project, e)) {
      showErrorBalloon(project, e, RestClientBundle.message("http.request.open.requests.collection.action.failed.no.file"));
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Returns true once the popup is shown. When invoked from the notification panel with a
   * hyperlink label in the data context, it anchors under that label; otherwise it uses
   * `findBestPopupLocation`.
   */
  public boolean showOpenFilePopup(@NotNull Project project, @NotNull AnActionEvent e) {
    CollectionFiles files = CollectionFiles.create();
    if (files == null) return false;

    ListPopup requestsCollectionPopup = createPopup(project, files);

    JComponent hyperlinkLabel;
    if ("HttpClient.NotificationPanel".equals(e.getPlace()) &&
        (hyperlinkLabel = e.getDataContext().getData(HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL)) != null) {
      requestsCollectionPopup.showUnderneathOf(hyperlinkLabel);
    }
    else {
      requestsCollectionPopup.show(findBestPopupLocation(e));
    }

    return true;
  }

  private @NotNull ListPopupImpl createPopup(@NotNull Project project, @NotNull CollectionFiles collection) {

    // Popup values are the display strings from `getOrderedActions`, and every callback below
    // identifies an entry by comparing those strings.
    return new ListPopupImpl(project, new BaseListPopupStep<>(RestClientBundle.message("action.HTTPClient.OpenCollection.text"),
                                                              collection.getOrderedActions()) {

      @Override
      public @Nullable ListSeparator getSeparatorAbove(@NlsActions.ActionText String value) {
        // Separators above the help entry and above the first "other" example split the list into
        // regular examples, other examples and help.
        return collection.isOpenHelp(value) || collection.isFirstOther(value) ? new ListSeparator() : super.getSeparatorAbove(value);
      }

      @Override
      public PopupStep<?> onChosen(final String action, boolean finalChoice) {
        // The runnable passed to `doFinalStep` runs once the popup has finished, so help or file
        // opening happens after it closes.
        return doFinalStep(() -> {
          if (collection.isOpenHelp(action)) {
            HelpManager.getInstance().invokeHelp(HELP_ID);
          }
          else {
            // The modality is captured here, before leaving this thread, so `finishOnUiThread`
            // later runs under the same modality.
            ModalityState modalityState = ModalityState.defaultModalityState();

            // `findSelectedFile` asserts it is not on the dispatch thread, so the lookup has to
            // run on the pooled executor.
            AppExecutorUtil.getAppExecutorService().execute(
              () -> {
                VirtualFile selectedFile = collection.findCollectionFile(action);
                if (selectedFile != null) {
                  // Choosing the promoted "what's new" entry tells the service it is no longer
                  // needed, so later popups stop bolding it and sort it last.
                  if (collection.isPromotedWhatsNew(action)) {
                    HttpClientNotificationWhatsNewService.getInstance().whatsNewIsNotNeededAnymore();
                  }
                  // The read action yields the file only if PSI can be found for it; a null result
                  // means nothing is opened.
                  ReadAction
                    .nonBlocking(() -> {
                      PsiFile file = PsiManager.getInstance(project).findFile(selectedFile);
                      return file != null ? selectedFile : null;
                    })
                    .finishOnUiThread(modalityState, vFile -> {
                      if (vFile != null) {
                        HttpClientSelectedEnvironments selectedEnvironments = HttpClientSelectedEnvironments.getInstance(project);
                        // Only built-in files without any environment selection get the "test"
                        // environment; provided files and files with an existing selection are
                        // left as they are.
                        if (collection.isBuiltin(action) && !selectedEnvironments.hasFileAnySelection$intellij_restClient(vFile)) {
                          selectedEnvironments.set(vFile, "test");
                        }
                        FileEditorManager.getInstance(project).openFile(vFile, true);
                      }
                    })
                    .submit(AppExecutorUtil.getAppExecutorService());
                }
              }
            );
          }
        });
      }

      @Override
      public @NotNull @NlsContexts.ListItem String getTextFor(@NlsContexts.ListItem String value) {
        // A leading "*" marks the promoted entry, and `isWhatsNewCollection` strips it again when
        // comparing.
        return collection.isPromotedWhatsNew(value) ? ("*" + value) : value;
      }
    }) {
      @Override
      protected ListCellRenderer<?> getListElementRenderer() {
        return new PopupListElementRenderer<>(this) {

          @Override
          protected void customizeComponent(JList<?> list, Object value, boolean isSelected) {
            super.customizeComponent(list, value, isSelected);

            Font listFont = UIUtil.getListFont();
            // The renderer component is reused between rows, so non-promoted rows must be reset to
            // the plain list font, not just promoted ones set to bold.
            myTextLabel.setFont(value instanceof String actionText && collection.isPromotedWhatsNew(actionText) ? listFont.deriveFont(Font.BOLD) : listFont);
          }
        };
      }
    };
  }


  /**
   * Snapshot of the popup entries: built-in display names mapped to file names in `myRoot`,
   * provided display names mapped directly to files.
   */
  private static class CollectionFiles {
    private final Map<@NlsActions.ActionText String, String> myBuiltinFiles;
    private final Map<@NlsActions.ActionText String, VirtualFile> myProvidedFiles;
    private final VirtualFile myRoot;
    private final String myFirstOther;

    private CollectionFiles(@NotNull Map<@NlsActions.ActionText String, String> files,
                            @NotNull Map<@NlsActions.ActionText String, VirtualFile> providedFiles,
                            @NotNull VirtualFile root) {
      // Computed once here so separator checks don't rebuild the name for every row.
      myFirstOther = getCollectionName(FIRST_OTHER);
      myBuiltinFiles = files;
      myProvidedFiles = providedFiles;
      myRoot = root;
    }

    @Nullable
    static CollectionFiles create() {
      VirtualFile root = HttpRequestCollectionProvider.getCollectionFolder();
      if (root == null) return null;

      // Only direct children with the default HTTP request extension count. `Collectors.toMap`
      // throws `IllegalStateException` if two files produce the same display name.
      Map<@NlsActions.ActionText String, String> builtinFiles = StreamEx.of(root.getChildren())
                                                                        .filter(file -> FileUtilRt
                                                                          .extensionEquals(file.getPath(), HttpRequestFileType.INSTANCE.getDefaultExtension()))
                                                                        .map(VirtualFile::getName)
                                                                        .collect(Collectors.toMap(HttpRequestOpenCollectionAction::getCollectionName, Function.identity()));
      // A folder with no `.http` files is treated like a missing folder.
      if (builtinFiles.isEmpty()) return null;

      Map<String, VirtualFile> providedFiles = new HashMap<>();
      // With `putAll`, a later provider overwrites an earlier one that supplies the same display
      // name.
      for (HttpRequestOpenCollectionExternalProvider provider : HttpRequestOpenCollectionExternalProvider.getProviders()) {
        providedFiles.putAll(provider.provideCollectionFiles());
      }

      return new CollectionFiles(builtinFiles, providedFiles, root);
    }

    @NotNull
    List<@NlsActions.ActionText String> getOrderedActions() {
      // A name present in both maps appears twice. The help entry is added after sorting, so it
      // always stays last.
      List<@NlsActions.ActionText String> actions = new ArrayList<>(myBuiltinFiles.keySet());
      actions.addAll(myProvidedFiles.keySet());
      actions.sort(new ExampleCollectionComparator());
      actions.add(RestClientBundle.message("http.request.collection.open.help"));
      return actions;
    }

    @Nullable
    VirtualFile findCollectionFile(@NotNull @NlsActions.ActionText String actionText) {
      // Built-in names win over provided ones; built-in files are resolved by name inside
      // `myRoot`, while provided files are returned directly.
      return myBuiltinFiles.containsKey(actionText) ? findSelectedFile(myBuiltinFiles.get(actionText), actionText) : myProvidedFiles.get(actionText);
    }

    boolean isBuiltin(@NotNull @NlsActions.ActionText String actionText) {
      return myBuiltinFiles.containsKey(actionText);
    }

    boolean isOpenHelp(@NotNull @NlsActions.ActionText String actionText) {
      return RestClientBundle.message("http.request.collection.open.help").equals(actionText);
    }

    boolean isFirstOther(@NotNull @NlsActions.ActionText String actionText) {
      return myFirstOther.equals(actionText);
    }

    boolean isPromotedWhatsNew(@NotNull @NlsActions.ActionText String actionText) {
      // Promotion needs both the service to report "what's new" as still needed and the name to be
      // the "what's new" collection.
      return HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded() &&
             isWhatsNewCollection(actionText);
    }

    @Nullable
    @RequiresBackgroundThread
    private VirtualFile findSelectedFile(@NotNull String name, @NotNull String action) {
      // Throws when called on the dispatch thread, matching the `@RequiresBackgroundThread`
      // contract.
      ApplicationManager.getApplication().assertIsNonDispatchThread();

      // The "what's new" entry resolves to the file supplied by the content service, not to a file
      // in the collection folder.
      if (isWhatsNewCollection(action)) {
        return HttpClientWhatsNewContentService.getInstance().getWhatsNewFile();
      }
      else {
        // Scans `myRoot` again rather than caching files, comparing names with the platform's
        // file-name equality; returns null if the file is gone.
        return StreamEx.of(myRoot.getChildren())
          .filter(file -> FileUtil.namesEqual(file.getName(), name))
          .findAny().orElse(null);
      }
    }

    private static boolean isWhatsNewCollection(String collectionName) {
      // Null input is treated as "not what's new" rather than failing inside `trimStart`.
      if (collectionName == null) return false;

      String message = RestClientBundle.message("http.request.collection.whats.new");
      // the promoted item is displayed with a leading "*"
      return message.equals(collectionName) || message.equals(StringUtil.trimStart(collectionName, "*"));
    }

    /**
     * Orders entries so that "what's new" comes first while it is still needed and last otherwise.
     * Among the rest, regular examples come before other examples, and each group is sorted with
     * `String.compareTo`. For example, with "what's new" not needed, a regular example, an "other"
     * example and "what's new" sort in that order.
     */
    private class ExampleCollectionComparator implements Comparator<String> {
      @Override
      public int compare(String o1, String o2) {
        if (HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded()) {
          if (isWhatsNewCollection(o1)) return -1;
          if (isWhatsNewCollection(o2)) return 1;
        }
        else {
          if (isWhatsNewCollection(o1)) return 1;
          if (isWhatsNewCollection(o2)) return -1;
        }

        boolean isFirstOther = isOtherExample(o1);
        boolean isSecondOther = isOtherExample(o2);

        // `compareTo` is case-sensitive, so names starting with an uppercase letter sort before
        // names starting with a lowercase one.
        if (isFirstOther == isSecondOther) return o1.compareTo(o2);
        else if (isFirstOther) return 1;
        else return -1;
      }

      private boolean isOtherExample(@NotNull String exampleName) {
        // Provided collections also count as "other" examples, so they always follow the built-in
        // regular ones.
        if (OTHER_EXAMPLE_FILES.stream().map(HttpRequestOpenCollectionAction::getCollectionName).anyMatch(exampleName::equalsIgnoreCase)) return true;
        return myProvidedFiles.containsKey(exampleName);
      }
    }
  }

  /**
   * For "ws-requests.http", the base name "ws-requests" gives the lookup key
   * "http.request.collection.ws.requests". If the bundle has no message or an empty one, the file
   * name is capitalized word by word and hyphens become spaces.
   */
  public static @NotNull @NlsContexts.ListItem String getCollectionName(@NotNull String fileName) {
    String name = FileUtil.getNameWithoutExtension(fileName);
    String presentableName = RestClientBundle.INSTANCE.messageOrNull("http.request.collection." + name.replace("-", "."));
    return StringUtil.isNotEmpty(presentableName) ? presentableName : String.join(" ", StringUtil
      .wordsToBeginFromUpperCase(name).split("-"));
  }

  void showErrorBalloon(@Nullable Project project, @NotNull AnActionEvent e, @NotNull @NlsContexts.PopupContent String message) {
    // The balloon fades out after 2000 ms; with a project, its lifetime is also bound to the
    // history manager service as disposable.
    BalloonBuilder builder = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(message, MessageType.ERROR, null)
      .setFadeoutTime(2000);
    if (project != null) {
      builder.setDisposable(HttpRequestHistoryManager.getInstance(project));
    }
    builder.createBalloon().show(findBestPopupLocation(e), Balloon.Position.below);
  }

  private static @NotNull RelativePoint findBestPopupLocation(@NotNull AnActionEvent event) {
    InputEvent inputEvent = event.getInputEvent();
    // From the context toolbar with a mouse click, the point is the click itself; otherwise the
    // platform guesses a location from the data context.
    if ("ContextToolbar".equals(event.getPlace()) &&
        inputEvent instanceof MouseEvent) {
      return new RelativePoint((MouseEvent)inputEvent);
    }

    return JBPopupFactory.getInstance().guessBestPopupLocation(event.getDataContext());
  }
}
