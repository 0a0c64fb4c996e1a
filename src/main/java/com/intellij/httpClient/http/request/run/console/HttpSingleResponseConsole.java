/*
 * Shows the result of one HTTP request run in a console made of a wrapped console editor, an
 * optional bottom input panel, and side tabs for the request, auth log, pre-request script,
 * response handler script and its tests. The constructor builds the console and a printer that
 * anchors inlays at the current end of the console document, and creates the side consoles only
 * when the run info has the matching handlers. setResponse only stores the response presentation
 * and the chosen body file type; printing happens later in onResponseFileCreated, or at once in
 * setErrorResponse. Printing uses folding models whose offsets are shifted by the document length
 * captured just before the body is written. Toolbar actions read the current response and file
 * type back through data keys answered by the inner console's getData, and the reformat toggles
 * clear the console and reprint the body in the newly chosen type.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.console.ConsoleViewWrapperBase;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl;
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult;
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo;
import com.intellij.httpClient.http.request.run.console.editor.HtmlPreviewFileEditor;
import com.intellij.httpClient.http.request.run.console.presentations.DisappearOnClickButton;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplacePdfResponsePresentation;
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector;
import com.intellij.httpClient.http.request.run.test.HttpClientTestLocator;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.json.JsonFileType;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.lang.folding.LanguageFolding;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.actions.ScrollToTheEndToolbarAction;
import com.intellij.openapi.editor.actions.ToggleUseSoftWrapsToolbarAction;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.impl.EditorEmbeddedComponentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.WeighedFileEditorProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.ValueKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.content.Content;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.AncestorListener;

import kotlin.Unit;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpSingleResponseConsole implements HttpResponseConsole {
  private static final Logger LOG = Logger.getInstance(HttpSingleResponseConsole.class);

  /**
   * Key under which the inner console's getData returns myResponse; the copy, preview, inline PDF
   * and fold-headers actions read the response from the action event through it, so they see null
   * until setResponse has run.
   */
  private static final DataKey<HttpResponsePresentation> HTTP_RESPONSE_DATA_KEY =
    DataKey.create("http.request.response.view.response.content");
  /**
   * User-data key on the console editor holding the HTML preview file built in
   * onResponseFileCreated; the preview action reads it back and does nothing while it is unset,
   * which happens when the response file result had no exact file name.
   */
  public static final Key<HtmlPreviewFileEditorProvider.HtmlPreviewVirtualFile> HTTP_PREVIEW_FILE_DATA_KEY =
    Key.create("http.request.response.view.response.preview.file");
  /**
   * Exposes the currently selected body file type through getData so the copy action copies the
   * body in the same format the console is showing.
   */
  private static final DataKey<FileType> HTTP_RESPONSE_SELECTED_FILE_TYPE =
    DataKey.create("http.request.response.view.selected.file.type");

  private final Project myProject;
  private final HttpResponseConsoleView myConsole;
  private final HttpClientMessagePrinter myPrinter;
  /**
   * Selected rendering type for the response body, shared by lambdas and inner classes through one
   * Ref cell; starts as plain text, replaced by setResponse when a type is given, by
   * setErrorResponse with plain text, and by the reformat toggles.
   */
  private final Ref<FileType> mySelectedFileType = new Ref<>(PlainTextFileType.INSTANCE);
  /**
   * Reads the selection when tested, not when created, so a print run that started before a
   * reformat switch gets false for its old type afterwards.
   */
  private final Predicate<FileType> myIsValidFileType = fileType -> mySelectedFileType.get() == fileType;

  /**
   * Side consoles and their output adapters stay null unless the run info has the matching
   * handler; the getters below return these fields as they are, so callers must accept null.
   */
  private ConsoleView myResponseHandlerConsole = null;
  private HttpResponseOutputAdapter myResponseHandlerPrinter = null;
  private ConsoleView myPreRequestHandlerConsole = null;
  private HttpResponseOutputAdapter myPreRequestHandlerPrinter = null;
  /**
   * Post-processor handler, set only when the request has a response handler; it feeds the tests
   * console and is destroyed when an error response arrives.
   */
  private final ProcessHandler myTestsProcessHandler;
  private BaseTestsOutputConsoleView myResponseHandlerTestConsole = null;
  private HttpResponseOutputAdapter myResponseHandlerTestPrinter = null;
  /**
   * First text of the console: an optional method prefix, the URL with the example server address
   * hidden or "<unknown>" when absent, and a blank line; for method GET it reads "GET " plus the
   * URL plus two newlines. Reformatting prints it again after clearing the console.
   */
  private final String myTargetRequestLine;
  /**
   * Null until setResponse; the print paths, the reformat actions and the data key all check or
   * pass it through.
   */
  private HttpResponsePresentation myResponse = null;

  /**
   * May stay null; onResponseFileCreated wraps it in a lambda that reads the field when printing
   * ends, so a callback set after printing started is still run.
   */
  private Runnable myOnFinishPrinting;
  private final HttpSingleRequestConsoleRequestTabHolder myRequestTabHolder;

  private final HttpSingleRequestConsoleAuthLogTabHolder myAuthLogTabHolder;

  public HttpSingleResponseConsole(@NotNull Project project,
                                   @NotNull SMTRunnerConsoleProperties properties,
                                   @NotNull HttpClientRequestProcessHandler processHandler,
                                   boolean showTarget,
                                   @NotNull HttpRunRequestInfo info) {
    // The setting is read once here and the line is final, so toggling "show method" later changes
    // only consoles created afterwards.
    String targetRequestLinePrefix = showRequestMethod() ? info.getRequestMethod() + " " : "";
    myTargetRequestLine = targetRequestLinePrefix +
                          HttpClientExampleServerManager.hideExampleServerAddress(StringUtil.notNullize(info.getRequestURL(), "<unknown>")) +
                          "\n\n";

    myProject = project;
    myConsole = new HttpResponseConsoleView(project);
    // Attached before anything else is printed so process output reaches this console.
    myConsole.attachToProcess(processHandler);
    myRequestTabHolder = new HttpSingleRequestConsoleRequestTabHolder(project, info.getVariableSubstitutor());
    // The tab holders are children of the console in the disposer tree and are disposed together
    // with it.
    Disposer.register(myConsole, myRequestTabHolder);

    myAuthLogTabHolder = new HttpSingleRequestConsoleAuthLogTabHolder(project);
    Disposer.register(myConsole, myAuthLogTabHolder);

    // Every method that places something at the end of the document flushes deferred text first;
    // without it the document length would miss text still buffered by the console and inlays
    // would land too early.
    myPrinter = new HttpClientConsolePrinter(myConsole) {
      @Override
      public void flush() {
        myConsole.flush();
      }

      @Override
      public @Nullable Inlay<?> addInlineEmbeddedComponent(@NotNull JComponent component,
                                                           @Nullable Disposable componentDisposable) {
        flush();
        int lastOffset = myConsole.getEditor().getDocument().getTextLength();
        int line = Math.max(0, myConsole.getEditor().offsetToLogicalPosition(lastOffset).line - 1);
        int offset = myConsole.getEditor().getDocument().getLineStartOffset(line);
        // The editor is cast to EditorEx for the embedded component manager; the component becomes
        // an inlay at the computed offset with no resize policy.
        Inlay<?> inlay = EditorEmbeddedComponentManager.getInstance().addComponent(
          (EditorEx)myConsole.getEditor(),
          component,
          new EditorEmbeddedComponentManager.Properties(EditorEmbeddedComponentManager.ResizePolicy.none(), null, false, false, 100, offset)
        );
        // The component's disposable is tied to the inlay, so it goes away when the inlay is
        // removed, or to the console when no inlay was created, so it is disposed anyway.
        if (componentDisposable != null) {
          if (inlay != null) {
            Disposer.register(inlay, componentDisposable);
          }
          else {
            Disposer.register(myConsole, componentDisposable);
          }
        }
        return inlay;
      }

      @Override
      public void addInlineElementOnCurrentPosition(int aboveOffset, @NotNull Function<Editor, EditorCustomElementRenderer> rendererProvider) {
        flush();
        int lastOffset = myConsole.getEditor().getDocument().getTextLength();

        // Places the inline element aboveOffset characters before the end; with a length of 120
        // and aboveOffset 5 it sits at offset 115. Nothing clamps the result, so aboveOffset must
        // not exceed the document length.
        myConsole.getEditor().getInlayModel().addInlineElement(lastOffset - aboveOffset, false, 10, rendererProvider.apply(myConsole.getEditor()));
      }

      @Override
      public void addBlockElementOnCurrentPosition(boolean above, @NotNull Function<Editor, EditorCustomElementRenderer> rendererProvider) {
        flush();
        int lastOffset = myConsole.getEditor().getDocument().getTextLength();
        EditorCustomElementRenderer elementRenderer = rendererProvider.apply(myConsole.getEditor());
        // The block inlay is attached at the current end offset; the above flag picks which side
        // of that line it is drawn on.
        Inlay<EditorCustomElementRenderer> inlay = myConsole.getEditor().getInlayModel().addBlockElement(lastOffset,
                                                                                                         false,
                                                                                                         above,
                                                                                                         10, elementRenderer);
        // When the renderer supplies its own parent disposable, the chain console → parent
        // disposable → inlay is built, so disposing the console removes the inlay and whatever the
        // renderer tied to its parent.
        if (inlay != null && elementRenderer instanceof HttpClientMessagePrinter.ParentDisposableProvider disposableProvider) {
          Disposable parentDisposable = disposableProvider.getParentDisposable();
          Disposer.register(parentDisposable, inlay);
          Disposer.register(myConsole, parentDisposable);
        }
      }

      @Override
      public boolean isPreviewSupported() {
        // This console can embed previews, unlike printers that return false here.
        return true;
      }
    };

    // Tests run only alongside a response handler, so without one there is no tests handler and
    // none of the response handler consoles are created.
    myTestsProcessHandler = info.getResponseHandler() != null ? processHandler.getPostProcessorHandler() : null;

    if (myTestsProcessHandler != null) {
      try {
        // Response handler console starts with a header line; its adapter is what
        // getResponseHandlerPrinter hands out.
        myResponseHandlerConsole = new ConsoleViewImpl(project, true);
        myResponseHandlerConsole.print(RestClientBundle.message("rest.client.request.response.handler.console"),
                                       ConsoleViewContentType.SYSTEM_OUTPUT);
        myResponseHandlerPrinter = HttpResponseOutputAdapter.create(myResponseHandlerConsole);
        Disposer.register(myConsole, myResponseHandlerConsole);

        // Reuses the given configuration, framework name and executor, but supplies
        // HttpClientTestLocator so test entries in the tests console resolve through the HTTP
        // client's locator.
        class MyProperties extends SMTRunnerConsoleProperties {
          MyProperties() {
            super(project, properties.getConfiguration(), properties.getTestFrameworkName(), properties.getExecutor());
          }

          @Override
          public @Nullable SMTestLocator getTestLocator() {
            return new HttpClientTestLocator();
          }
        }

        // Creates the test tree console and connects it to the post-processor handler so test
        // events from that process fill it.
        myResponseHandlerTestConsole = SMTestRunnerConnectionUtil.createAndAttachConsole(
          properties.getTestFrameworkName(), myTestsProcessHandler, new MyProperties());
        myResponseHandlerTestPrinter = HttpResponseOutputAdapter.createTest(myTestsProcessHandler, null);
        Disposer.register(myConsole, myResponseHandlerTestConsole);
      }
      catch (ExecutionException e) {
        // Only logged; fields assigned before the failing call keep their values, so the response
        // handler console can exist while the tests console and test printer stay null.
        LOG.error(e);
      }
    }

    // Pre-request console has no header line and is disposed with the main console like the
    // others.
    if (info.getPreRequestHandler() != null) {
      myPreRequestHandlerConsole = new ConsoleViewImpl(project, true);
      myPreRequestHandlerPrinter = HttpResponseOutputAdapter.create(myPreRequestHandlerConsole);
      Disposer.register(myConsole, myPreRequestHandlerConsole);
    }

    if (showTarget) {
      // Without handler consoles buildUi adds no request tab, so a click-to-open button is drawn
      // instead; with handler consoles the tab is already present and no button is needed.
      if (myResponseHandlerConsole == null && myPreRequestHandlerConsole == null) {
        // The button removes itself on click and opens the request tab lazily; the callback
        // returns Unit because it is a Kotlin function.
        myPrinter.addBlockElementOnCurrentPosition(
          false,
          (editor) ->
            new DisappearOnClickButton(
              new PresentationFactory(editor), RestClientBundle.message("rest.client.show.request.button.text"), () -> {
              myConsole.createAndOpenRequestTab();
              return Unit.INSTANCE;
            }
            ).getEditorCustomElementRenderer());
      }
      myPrinter.print(myTargetRequestLine, ConsoleViewContentType.SYSTEM_OUTPUT);
    }
  }

  @Override
  public void lateInitialize() {
    // Makes sure the history log file exists before the three message filters are attached to the
    // console output.
    HttpRequestHistoryManager.getInstance(myProject).ensureLogFileExists();

    myConsole.addMessageFilter(new HttpResponseFileFilter(myProject));
    myConsole.addMessageFilter(HttpRequestErrorFileFilter.getInstance(myProject));
    myConsole.addMessageFilter(new HttpRequestErrorFixFilter());
  }

  @Override
  public void onRequestStart(@NotNull String id, int size, @NotNull SmartPsiElementPointer<HttpRequest> request) {
  }

  @Override
  public void onRequestEnd(@NotNull String id) {
    // Takes down the bottom input panel once the request is over; hideInput is a no-op when no
    // panel was shown.
    myConsole.hideInput();
  }

  @Override
  public void onRequestIgnored(@NotNull String id, @Nullable String message) {
    // ignored
  }

  @Override
  public void setOnFinishPrintingCallback(@Nullable Runnable onFinishPrinting) {
    myOnFinishPrinting = onFinishPrinting;
  }

  @Override
  public void setResponse(@NotNull String id,
                          @NotNull HttpResponsePresentation response,
                          @Nullable FileType fileType) {
    // Only stores state; nothing is printed here, and printing waits for onResponseFileCreated or
    // happens in setErrorResponse. A null fileType keeps the previous selection.
    myResponse = response;
    if (fileType != null) {
      mySelectedFileType.set(fileType);
    }
    // The bottom component is built and shown later on the UI thread; a presentation that returns
    // null leaves the splitter with the console only.
    ApplicationManager.getApplication().invokeLater(() -> {
      HttpResponseConsoleBottomComponent bottomComponent = response.provideResponseViewBottomComponent(myProject);
      if (bottomComponent != null) {
        myConsole.showInput(bottomComponent);
      }
    });
  }

  @Override
  public void setErrorResponse(@Nullable String id, @NotNull HttpResponsePresentation response) {
    // A null id becomes an empty string, and plain text is forced as the type so the error body is
    // never reformatted.
    setResponse(StringUtil.notNullize(id), response, PlainTextFileType.INSTANCE);
    // do printing right away
    myResponse.print(myProject, myPrinter, null, mySelectedFileType.get(), myIsValidFileType, null, myOnFinishPrinting);
    if (myTestsProcessHandler != null) {
      // Stops the post-processor process so the tests console does not wait for tests that will
      // not run after an error.
      myTestsProcessHandler.destroyProcess();
    }
  }

  @Override
  public void onResponseFileCreated(@NotNull String id, @Nullable HttpRequestResponseFileResult responseFile) {
    // Does nothing if setResponse has not been called first; a null responseFile still prints, it
    // only prevents the preview file from being built.
    if (myResponse != null) {
      myResponse.print(
        myProject,
        myPrinter,
        responseFile,
        mySelectedFileType.get(),
        myIsValidFileType,
        getResponseFoldingModelFactory(myConsole.getEditor()),
        () -> {
          if (myOnFinishPrinting != null) {
            myOnFinishPrinting.run();
          }
        }
      );

      // The preview file gets text only when the body for the selected type is non-empty and the
      // result names an exact file; with a file name of "response.html" the preview file is named
      // "preview.response.html".
      if (myResponse.previewCanBeOpened()) {
        FileType fileType = mySelectedFileType.get();
        String content = myResponse.getStringToCopy(myProject, fileType);
        if (content == null || content.isEmpty()) return;

        String fileName = responseFile instanceof HttpRequestResponseFileResult.ExactFile exactFile
                          ? exactFile.getFileName()
                          : null;

        if (fileName != null) {
          HtmlPreviewFileEditorProvider.HtmlPreviewVirtualFile file =
            new HtmlPreviewFileEditorProvider.HtmlPreviewVirtualFile("preview." + fileName, content);
          myConsole.getEditor().putUserData(HTTP_PREVIEW_FILE_DATA_KEY, file);
        }
      }
    }
  }

  @Override
  public boolean showRequestMethod() {
    // Read from the global settings on each call.
    return HttpSingleResponseConsoleSettings.getInstance().isMethodShown();
  }

  @Override
  public void addToHistory(@NotNull CommonClientRequest request) {
    myRequestTabHolder.init(request);
  }

  @Override
  public void notifyAboutAuthorization(@NotNull List<AuthFlowLogEntry> authFlowLogEntries) {
    // The auth log holder is filled before any button or tab exposes it, so the tab shows the
    // entries when opened.
    myAuthLogTabHolder.init(authFlowLogEntries, null);

    // Same choice as for the request tab: a click-to-open button when there are no handler tabs,
    // otherwise the auth tab is added right away; the explanatory message is printed in both
    // cases.
    if (myResponseHandlerConsole == null && myPreRequestHandlerConsole == null) {
      myPrinter.addBlockElementOnCurrentPosition(false, (editor) -> new DisappearOnClickButton(
                                              new PresentationFactory(editor),
                                              RestClientBundle.message("http.client.show.auth.button"),
                                              () -> {
                                              HttpClientExecutionUsageCollector.AUTH_LOG_FROM_CONSOLE_OPENED_EVENT_ID.log(myProject);
                                                myConsole.createAndOpenAuthLogTab();
                                                return Unit.INSTANCE;
                                              }
                                            ).getEditorCustomElementRenderer());
    } else {
      myConsole.addAuthLogTab();
    }
    myPrinter.print(RestClientBundle.message("http.client.auth.message.in.tab") + "\n\n", ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  /**
   * Builds folding models bound to the given editor; each model captures the console length at its
   * creation as the offset its ranges are shifted by.
   */
  private HttpResponsePresentation.@NotNull HttpResponseFoldingModelFactory getResponseFoldingModelFactory(@NotNull Editor editor) {
    return new HttpResponsePresentation.HttpResponseFoldingModelFactory() {
      @Override
      public FileFoldingModel createFileModel() {
        // Flushed before the length is read so the start offset equals where the body text will
        // begin, that is, after everything already printed.
        myConsole.flush();

        final int startOffset = myConsole.getEditor().getDocument().getTextLength();
        // Folding is computed in a non-blocking read action on a pooled thread from a fresh
        // document of the file text with normalized line separators, then applied on the UI
        // thread; expireWith drops the work if the console has been disposed.
        return (file) ->
          ReadAction.nonBlocking(
              () -> {
                final String fileText = file.getText();
                final Document document = EditorFactory.getInstance().createDocument(StringUtil.convertLineSeparators(fileText));
                FoldingBuilder builder = LanguageFolding.INSTANCE.forLanguage(file.getLanguage());
                FoldingDescriptor[] foldingDescriptors = LanguageFolding.buildFoldingDescriptors(builder, file, document, false);

                int fileLength = fileText.length();
                return Pair.create(fileLength, foldingDescriptors);
              }
            )
            .expireWith(myConsole)
            .finishOnUiThread(ModalityState.defaultModalityState(), lengthAndDescriptors -> {
              Integer fileLength = lengthAndDescriptors.first;
              FoldingDescriptor[] foldingDescriptors = lengthAndDescriptors.second;
              // The file text, placed at the start offset, is compared against the console document;
              // if it would end past what the console holds, the console dropped part of it, so the
              // descriptors' offsets would not match and no folding is applied.
              if (startOffset + fileLength > editor.getDocument().getTextLength()) {
                myConsole.notifyAboutTruncatedResponse();
                return;
              }

              FoldingModelEx foldingModel = (FoldingModelEx)editor.getFoldingModel();
              foldingModel.runBatchFoldingOperation(() -> {
                for (FoldingDescriptor descriptor : foldingDescriptors) {
                  // Descriptor ranges are relative to the file text; with startOffset 200 a range
                  // of 5..40 becomes 205..240 in the console.
                  TextRange range = descriptor.getRange().shiftRight(startOffset);
                  //noinspection DataFlowIssue
                  String placeholderText = descriptor.getPlaceholderText();
                  // Descriptors without placeholder text are skipped, since a fold region is only
                  // created with one.
                  if (placeholderText != null) {
                    foldingModel.createFoldRegion(range.getStartOffset(),
                                                  range.getEndOffset(),
                                                  placeholderText,
                                                  descriptor.getGroup(),
                                                  descriptor.isNonExpandable());
                  }
                }
              });
            })
            .submit(AppExecutorUtil.getAppExecutorService());
      }

      @Override
      public @NotNull PlainFoldingModel createPlainModel() {
        myConsole.flush();

        final int startOffset = myConsole.getEditor().getDocument().getTextLength();
        // Each call flushes again so the console document already contains the range being folded;
        // the range is relative to the body start captured above.
        return (range, placeholderText, id, isFolded) -> {
          myConsole.flush();
          FoldingModelEx foldingModel = (FoldingModelEx)editor.getFoldingModel();
          foldingModel.runBatchFoldingOperation(() -> {
            TextRange newRange = range.shiftRight(startOffset);
            FoldRegion folding = foldingModel.createFoldRegion(newRange.getStartOffset(),
                                                               newRange.getEndOffset(),
                                                               placeholderText,
                                                               null,
                                                               false);
            // The id is stored on the region so the fold-headers toggle can find it later; regions
            // without an id are never collapsed or tagged.
            if (folding != null && id != null) {
              folding.putUserData(HttpResponsePresentation.HttpResponseFoldingModelFactory.PlainFoldingModel.ID_KEY, id);
              if (isFolded) {
                // The id is compared by reference. A headers region is expanded only when "fold
                // headers by default" is off; every other tagged region asked to be folded is
                // collapsed.
                folding.setExpanded(id == HttpResponsePresentation.HEADERS_ID &&
                                    !HttpSingleResponseConsoleSettings.getInstance().isFoldHeadersByDefault());
              }
            }
          });
        };
      }
    };
  }

  @Override
  public @NotNull ConsoleView getConsole() {
    return myConsole;
  }

  @Override
  public @Nullable HttpResponseOutputAdapter getResponseHandlerPrinter() {
    return myResponseHandlerPrinter;
  }

  @Override
  public @Nullable HttpResponseOutputAdapter getPreRequestHandlerPrinter() {
    return myPreRequestHandlerPrinter;
  }

  @Override
  public @Nullable HttpResponseOutputAdapter getResponseHandlerTestPrinter() {
    return myResponseHandlerTestPrinter;
  }

  /**
   * Editor provider for preview files only: accept is a plain instanceof check, so no read action
   * is needed, and the NONE policy lets editors from other providers coexist.
   */
  public static final class HtmlPreviewFileEditorProvider extends WeighedFileEditorProvider {
    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
      return file instanceof HtmlPreviewVirtualFile;
    }

    @Override
    public boolean acceptRequiresReadAction() {
      return false;
    }

    @Override
    public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
      return new HtmlPreviewFileEditor(file);
    }

    @Override
    public @NotNull String getEditorTypeId() {
      return "html-preview-editor-provider";
    }

    @Override
    public @NotNull FileEditorPolicy getPolicy() {
      return FileEditorPolicy.NONE;
    }

    /**
     * In-memory file typed as HTML that carries the response text for the preview editor.
     */
    public static class HtmlPreviewVirtualFile extends LightVirtualFile {
      public HtmlPreviewVirtualFile(@NotNull String name, @NotNull CharSequence text) {
        super(name, HtmlFileType.INSTANCE, text);
      }
    }
  }

  /**
   * Console wrapper whose component is a splitter with the console on top and the optional input
   * panel below, and which adds the side tabs to the runner layout and can add request and auth
   * tabs lazily.
   */
  private final class HttpResponseConsoleView extends ConsoleViewWrapperBase {
    /**
     * Content ids of the tabs; findContent uses the same ids to select a tab after it is added.
     */
    private static final String RESPONSE_HANDLER_ID = "HTTP_RESPONSE_HANDLER_SCRIPT";
    private static final String RESPONSE_TESTS_ID = "HTTP_RESPONSE_HANDLER_TESTS";
    private static final String PRE_REQUEST_HANDLER_ID = "HTTP_PRE_REQUEST_HANDLER_SCRIPT";
    private static final String REQUEST_ID = "HTTP_REQUEST_TAB";
    private static final String AUTH_ID = "HTTP_AUTH_TAB";

    private final JBSplitter mySplitter;
    private @Nullable HttpResponseConsoleBottomComponent myBottomComponent;
    private @Nullable RunnerLayoutUi myUi;
    private boolean myIsRequestTabInitialized = false;
    private boolean myIsAuthTabInitialized = false;

    private HttpResponseConsoleView(@NotNull final Project project) {
      super(new ConsoleViewImpl(project, false) {

        @Override
        public Object getData(@NotNull String dataId) {
          // Answers the response, the selected file type and the UI disposable from this console's
          // state; any other id falls through to the default lookup. The UI disposable is the
          // delegate console itself.
          Object result = ValueKey.<Object>match(dataId)
            .ifEq(HTTP_RESPONSE_DATA_KEY).thenGet(() -> myResponse)
            .ifEq(HTTP_RESPONSE_SELECTED_FILE_TYPE).thenGet(() -> mySelectedFileType.get())
            .ifEq(PlatformDataKeys.UI_DISPOSABLE).thenGet(() -> this)
            .orNull();
          return result != null ? result : super.getData(dataId);
        }

        @Override
        public void rehighlightHyperlinksAndFoldings() {
          // do not highlight anything on demand
        }
      });
      ConsoleViewImpl delegate = (ConsoleViewImpl)getDelegate();
      for (AncestorListener listener : delegate.getAncestorListeners()) {
        delegate.removeAncestorListener(listener);
      }
      // Vertical splitter: the console starts at 70 percent of the height and the proportion stays
      // between 0.4 and 1.
      mySplitter = new JBSplitter(true, 0.7f, 0.4f, 1f);
      mySplitter.setFirstComponent(getDelegate().getComponent());
      // The delegate's data provider is registered on the splitter so lookups starting at the
      // splitter still reach the getData above.
      if (getDelegate().getComponent() instanceof DataProvider) {
        DataManager.registerDataProvider(mySplitter, (DataProvider)getDelegate().getComponent());
      }
    }

    @Override
    public @NotNull JComponent getComponent() {
      return mySplitter;
    }

    @Override
    public void buildUi(RunnerLayoutUi ui) {
      super.buildUi(ui);
      // The layout is kept for the lazy request and auth tabs; until buildUi runs, those methods
      // do nothing.
      myUi = ui;
      // The request tab is added here only when handler tabs exist, matching the constructor's
      // choice not to draw the show-request button in that case; tabs are added in the order
      // request, pre-request, response handler, tests.
      if (myPreRequestHandlerConsole != null || myResponseHandlerConsole != null) {
        addRequestTab(ui);
      }

      if (myPreRequestHandlerConsole != null) {
        addTab(ui, PRE_REQUEST_HANDLER_ID, myPreRequestHandlerConsole.getComponent(),
               RestClientBundle.message("rest.client.request.pre.request.handler.tab.name"));
      }

      if (myResponseHandlerConsole != null) {
        addTab(ui, RESPONSE_HANDLER_ID, myResponseHandlerConsole.getComponent(),
               RestClientBundle.message("rest.client.request.response.handler.tab.name"));
      }
      if (myResponseHandlerTestConsole != null) {
        addTab(ui, RESPONSE_TESTS_ID, myResponseHandlerTestConsole.getComponent(),
               RestClientBundle.message("rest.client.request.test.tab.name"));
      }
    }

    private void addRequestTab(RunnerLayoutUi ui) {
      // The flag stops createAndOpenRequestTab from adding a second request tab.
      myIsRequestTabInitialized = true;
      addTab(ui, REQUEST_ID, myRequestTabHolder.getComponent(),
             RestClientBundle.message("rest.client.request.tab.name"));
    }

    void addAuthLogTab() {
      if (myUi != null) {
        // Set only when the tab is actually added, so an early call before buildUi leaves
        // createAndOpenAuthLogTab free to add it later.
        myIsAuthTabInitialized = true;
        addTab(myUi, AUTH_ID, myAuthLogTabHolder.getComponent(),
               RestClientBundle.message("http.client.auth.log.tab.title"));
      }
    }

    private static void addTab(@NotNull RunnerLayoutUi ui,
                               @NotNull String contentId,
                               @NotNull JComponent component,
                               @NotNull @Nls String name) {
      Content content = ui.createContent(contentId, component, name, null, null);
      // Tabs cannot be closed; clearing saved layout state for the content places it fresh rather
      // than where an earlier layout left it.
      content.setCloseable(false);
      if (ui instanceof RunnerLayoutUiImpl uiImpl) {
        uiImpl.getLayout().clearStateFor(content);
      }
      ui.addContent(content);
    }

    @Override
    public AnAction @NotNull [] createConsoleActions() {
      // Of the inherited actions only scroll-to-end and soft wraps are kept; everything else is
      // replaced by the settings popup group followed by soft wraps, scroll to top, scroll to end,
      // copy body and preview, in that order.
      AnAction[] oldActions = super.createConsoleActions();
      List<AnAction> newActions = new ArrayList<>(oldActions.length);
      ActionManager actionManager = ActionManager.getInstance();

      DefaultActionGroup group = new ViewSettingsActionGroup();
      group.add(new MyEditorToggleShowLineNumbers());
      group.add(new MyShowRequestMethodToggle());
      group.add(new MyFoldHeadersToggle());
      // The popup group holds the view toggles, then a titled separator and one radio-like
      // reformat toggle per type: raw text, JSON, XML, HTML.
      group.add(actionManager.getAction("HTTPClient.Preview.InlinePdf"));

      group.add(new Separator(RestClientBundle.messagePointer("http.request.reformat.response.action.group.title")));
      group.add(new HttpResponseReformatAction(
        RestClientBundle.message("http.request.reformat.response.action.view.as.raw.text"),
        RestClientBundle.message("http.request.reformat.response.action.view.as.raw.description"),
        PlainTextFileType.INSTANCE));
      group.add(new HttpResponseReformatAction(JsonFileType.INSTANCE));
      group.add(new HttpResponseReformatAction(XmlFileType.INSTANCE));
      group.add(new HttpResponseReformatAction(HtmlFileType.INSTANCE));

      group.addSeparator();
      newActions.add(group);

      ScrollToTheEndToolbarAction scrollToEndAction = null;
      ToggleUseSoftWrapsToolbarAction softWrapsToolbarAction = null;

      for (AnAction action : oldActions) {
        if (action instanceof ScrollToTheEndToolbarAction) {
          scrollToEndAction = (ScrollToTheEndToolbarAction)action;
        }
        if (action instanceof ToggleUseSoftWrapsToolbarAction) {
          softWrapsToolbarAction = (ToggleUseSoftWrapsToolbarAction)action;
        }
      }

      newActions.add(softWrapsToolbarAction);
      // Scroll to top receives the scroll-to-end toggle so it can switch it off after jumping up.
      newActions.add(new MyScrollToTopAction(scrollToEndAction));
      newActions.add(scrollToEndAction);
      newActions.add(actionManager.getAction("HTTPClient.CopyResponseBody"));
      newActions.add(actionManager.getAction("HTTPClient.Preview"));
      return newActions.toArray(AnAction.EMPTY_ARRAY);
    }

    public @NotNull Editor getEditor() {
      // The cast holds because the constructor always wraps a ConsoleViewImpl.
      return ((ConsoleViewImpl)getDelegate()).getEditor();
    }

    /**
     * Pushes buffered console text into the document so its length and offsets include everything
     * printed so far.
     */
    public void flush() {
      ((ConsoleViewImpl)getDelegate()).flushDeferredText();
    }

    public void showInput(HttpResponseConsoleBottomComponent bottomComponent) {
      // The panel is disposed with the view; it is also stored so hideInput can dispose it
      // earlier.
      Disposer.register(this, bottomComponent);
      myBottomComponent = bottomComponent;
      ApplicationManager.getApplication().invokeLater(() -> {
        mySplitter.setSecondComponent(bottomComponent.getComponent());
        mySplitter.invalidate();
      });
    }

    public void notifyAboutTruncatedResponse() {
      EditorNotificationPanel panel = new EditorNotificationPanel(EditorNotificationPanel.Status.Info);
      panel.setText(RestClientBundle.message("rest.client.request.response.truncated.label"));
      panel.createActionLabel(RestClientBundle.message("rest.client.request.change.console.settings.label"),
                              () -> ShowSettingsUtil.getInstance().showSettingsDialog(myProject, CommonBundle.message("title.console")));
      ((ConsoleViewImpl)getDelegate()).addNotificationComponent(panel);
    }

    public void hideInput() {
      // The field is cleared before the deferred removal, so a second call does nothing and the
      // panel is disposed once on the UI thread.
      if (myBottomComponent != null) {
        HttpResponseConsoleBottomComponent component = myBottomComponent;
        myBottomComponent = null;

        ApplicationManager.getApplication().invokeLater(() -> {
          mySplitter.setSecondComponent(null);
          Disposer.dispose(component);
        });
      }
    }

    public void createAndOpenRequestTab() {
      // Only the first call with a built layout adds the tab; selection is deferred to the UI
      // thread so findContent finds the content just added.
      if (myUi != null && !myIsRequestTabInitialized) {
        addRequestTab(myUi);
        ApplicationManager.getApplication()
          .invokeLater(() -> myUi.selectAndFocus(
            myUi.findContent(REQUEST_ID), true, true
          ));
      }
    }

    public void createAndOpenAuthLogTab() {
      if (myUi != null && !myIsAuthTabInitialized) {
        addAuthLogTab();
        ApplicationManager.getApplication()
          .invokeLater(() -> myUi.selectAndFocus(
            myUi.findContent(AUTH_ID), true, true
          ));
      }
    }
  }

  /**
   * Copies the presentation of the platform scroll-top action, runs it, then unselects the
   * scroll-to-end toggle so the console does not jump back to the end on new output.
   */
  private static class MyScrollToTopAction extends DumbAwareAction {
    private static final String ACTION_ID = "EditorScrollTop";
    private final ToggleAction myActionToDisable;

    private MyScrollToTopAction(@Nullable ToggleAction actionToDisable) {
      myActionToDisable = actionToDisable;
      ActionUtil.copyFrom(this, ACTION_ID);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // The icon is set on every update, overriding the one copied from the platform action.
      e.getPresentation().setIcon(AllIcons.RunConfigurations.Scroll_up);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      AnAction action = ActionManager.getInstance().getAction(ACTION_ID);
      action.actionPerformed(e);
      if (myActionToDisable != null) {
        myActionToDisable.setSelected(e, false);
      }
    }
  }

  /**
   * Delegates to the platform line-number toggle and also stores the new state in the HTTP console
   * settings.
   */
  private static class MyEditorToggleShowLineNumbers extends ToggleAction implements DumbAware {
    private static final String ACTION_ID = "EditorToggleShowLineNumbers";

    private MyEditorToggleShowLineNumbers() {
      ActionUtil.copyFrom(this, ACTION_ID);
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return getOriginalAction().isSelected(e);
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      getOriginalAction().setSelected(e, state);
      HttpSingleResponseConsoleSettings.getInstance().setAreLineNumbersShown(state);
    }

    private static ToggleAction getOriginalAction() {
      return (ToggleAction)ActionManager.getInstance().getAction(ACTION_ID);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }

  /**
   * Shown only when the current response is an in-place PDF presentation; turning it off also
   * removes the already shown PDF inlay from that response.
   */
  static class MyEditorToggleInlinePdfAction extends ToggleAction implements DumbAware {

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return HttpSingleResponseConsoleSettings.getInstance().getPdfPreviewInlineIsEnabled();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      HttpSingleResponseConsoleSettings.getInstance().setPdfPreviewInlineIsEnabled(state);

      // Reads the setting back after writing it, so the inlay is removed only when the stored
      // value is now off.
      if (!isSelected(e)) {
        HttpResponsePresentation response = getResponse(e);
        if (response instanceof HttpInplacePdfResponsePresentation) {
          ((HttpInplacePdfResponsePresentation) response).removePreviewInlay();
        }
      }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();
      HttpResponsePresentation response = getResponse(e);
      boolean isEnabled = response instanceof HttpInplacePdfResponsePresentation;

      presentation.setEnabledAndVisible(isEnabled);
      super.update(e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }

  /**
   * Popup group with an eye icon that holds the view settings and reformat toggles.
   */
  private static class ViewSettingsActionGroup extends DefaultActionGroup implements DumbAware {
    private ViewSettingsActionGroup() {
      super(RestClientBundle.messagePointer("http.request.response.view.settings.action.popup.text"), true);
      getTemplatePresentation().setIcon(AllIcons.General.InspectionsEye);
      getTemplatePresentation().setPopupGroup(true);
    }
  }

  /**
   * Changes only the setting; the method prefix of an existing console was fixed when it was
   * built.
   */
  private static class MyShowRequestMethodToggle extends ToggleAction implements DumbAware {
    MyShowRequestMethodToggle() {
      super(RestClientBundle.message("http.request.show.request.method.single.toggle.text"));
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return HttpSingleResponseConsoleSettings.getInstance().isMethodShown();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      HttpSingleResponseConsoleSettings.getInstance().setMethodShown(state);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }

  private static class MyFoldHeadersToggle extends ToggleAction implements DumbAware {
    MyFoldHeadersToggle() {
      super(RestClientBundle.message("http.request.fold.headers.default.toggle.text"));
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return HttpSingleResponseConsoleSettings.getInstance().isFoldHeadersByDefault();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // Existing header regions in the current editor follow the new state (expanded when headers
      // are not folded by default) before it is saved; with no editor or an empty response only
      // the setting changes.
      Editor editor = e.getData(CommonDataKeys.EDITOR);
      HttpResponsePresentation response = e.getData(HTTP_RESPONSE_DATA_KEY);
      if (editor != null && response != null && !response.isEmpty()) {
        editor.getFoldingModel().runBatchFoldingOperation(() -> {
          for (FoldRegion region : editor.getFoldingModel().getAllFoldRegions()) {
            if (region.getUserData(HttpResponsePresentation.HttpResponseFoldingModelFactory.PlainFoldingModel.ID_KEY)
                == HttpResponsePresentation.HEADERS_ID) {
              region.setExpanded(!state);
            }
          }
        });
      }

      HttpSingleResponseConsoleSettings.getInstance().setFoldHeadersByDefault(state);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }
  }

  /**
   * Reformat toggle for one file type; the short constructor uses the type's name as text and
   * builds the description from it.
   */
  private final class HttpResponseReformatAction extends HttpResponseReformatBaseAction {
    private final FileType myFileType;

    private HttpResponseReformatAction(@NotNull FileType fileType) {
      this(
        fileType.getName(), RestClientBundle.message("http.request.reformat.response.action.view.as.description", fileType.getName()),
        fileType);
    }

    private HttpResponseReformatAction(@NotNull @NlsSafe String text,
                                       @NotNull @NlsActions.ActionDescription String description,
                                       @NotNull FileType fileType) {
      super(text, description, fileType.getIcon());
      myFileType = fileType;
    }

    @Override
    public @Nullable FileType getFileType() {
      return myFileType;
    }
  }

  /**
   * Radio-like toggles: selected when their type equals the current selection, enabled only when a
   * response exists and can be reformatted.
   */
  private abstract class HttpResponseReformatBaseAction extends ToggleAction implements DumbAware {

    private HttpResponseReformatBaseAction(@Nullable @NlsSafe  String text,
                                           @Nullable @NlsActions.ActionDescription  String description,
                                           @Nullable Icon icon) {
      super(text, description, icon);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      e.getPresentation().setEnabled(myResponse != null && myResponse.canBeReformatted());
    }

    public abstract @Nullable FileType getFileType();

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return mySelectedFileType.get() == getFileType();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // Deselecting is ignored and choosing the already selected type does nothing, so one type
      // always stays selected.
      if (state && myResponse != null) {
        FileType type = getFileType();
        if (type != null && mySelectedFileType.get() != type) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Reformat response body as " + type.getName());
          }

          mySelectedFileType.set(type);
          Runnable responsePrinter = () -> {
            myConsole.print(myTargetRequestLine, ConsoleViewContentType.SYSTEM_OUTPUT);
            myResponse.print(myProject, myPrinter, null, type, myIsValidFileType, getResponseFoldingModelFactory(myConsole.getEditor()),
                             null);
          };
          // The listener is added before clear so it sees the clear's deletion: when a change
          // leaves new length 0 it removes itself and schedules the reprint, which prints the
          // request line and the body in the new type without a response file or finish callback.
          Document document = myConsole.getEditor().getDocument();
          document.addDocumentListener(new DocumentListener() {
            @Override
            public void beforeDocumentChange(@NotNull DocumentEvent event) {
              if (event.getNewLength() == 0) {
                document.removeDocumentListener(this);
                ApplicationManager.getApplication().invokeLater(responsePrinter);
              }
            }
          });
          myConsole.clear();
        }
      }
    }
  }

  /**
   * Shared lookup of the current response from the action context; null when the event did not
   * come from this console.
   */
  private static @Nullable HttpResponsePresentation getResponse(@NotNull AnActionEvent e) {
    return e.getData(HTTP_RESPONSE_DATA_KEY);
  }

  static class HttpRequestCopyResponseBodyAction extends AnAction implements DumbAware {
    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();
      HttpResponsePresentation response = getResponse(e);
      boolean enabled = response != null && response.canBeCopied();
      // On the runner toolbar the button stays visible and is only disabled; elsewhere it is
      // hidden when not usable.
      if (ActionPlaces.RUNNER_TOOLBAR.equals(e.getPlace())) {
        presentation.setEnabled(enabled);
      }
      else {
        presentation.setEnabledAndVisible(enabled);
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
      HttpResponsePresentation response = getResponse(e);
      if (response == null) return;
      FileType selectedFileType = e.getData(HTTP_RESPONSE_SELECTED_FILE_TYPE);
      // Copies the body as rendered for the selected file type, which may be null when the data
      // key is absent.
      CopyPasteManager.getInstance().setContents(new StringSelection(response.getStringToCopy(project, selectedFileType)));
    }
  }

  static class HttpRequestPreviewAction extends AnAction implements DumbAware {
    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();
      HttpResponsePresentation response = getResponse(e);
      // Enabled by the response, but running also needs the preview file stored on the editor by
      // onResponseFileCreated; without it the action silently does nothing.
      boolean enabled = response != null && response.previewCanBeOpened();
      if (ActionPlaces.RUNNER_TOOLBAR.equals(e.getPlace())) {
        presentation.setEnabled(enabled);
      }
      else {
        presentation.setEnabledAndVisible(enabled);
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

      HttpResponsePresentation response = getResponse(e);
      if (response == null) return;

      Editor editor = e.getData(CommonDataKeys.EDITOR);
      if (editor == null) return;

      HtmlPreviewFileEditorProvider.HtmlPreviewVirtualFile previewFile =
        editor.getUserData(HTTP_PREVIEW_FILE_DATA_KEY);
      if (previewFile == null) return;
      openHtmlPreview(previewFile, project);
    }
  }

  /**
   * Logs the usage event, then opens the preview file in an editor and focuses it.
   */
  public static void openHtmlPreview(HtmlPreviewFileEditorProvider.HtmlPreviewVirtualFile file, Project project) {
    HttpClientExecutionUsageCollector.HTML_PREVIEW_OPENED_EVENT_ID.log(project);
    OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file);
    FileEditorManager.getInstance(project).openEditor(descriptor, true);
  }
}
