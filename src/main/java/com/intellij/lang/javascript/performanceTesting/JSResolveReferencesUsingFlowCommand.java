/*
 * Resolves each JavaScript reference through the Flow server rather than ordinary resolution,
 * after switching the project to Flow. `_execute` reads the Flow executable path from the
 * environment. In one write action it then makes sure a `.flowconfig` exists at the guessed
 * project root, sets the language level to Flow and loads settings that hold that path. It waits
 * for smart mode and then hands control to the inherited execution, which calls
 * `getResolveResults` for references. That method blocks until the file's Flow service has
 * started, then asks `FlowJSGoToDeclaration` for the target.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.flow.FlowJSGoToDeclaration;
import com.intellij.lang.javascript.flow.FlowJSServerManager;
import com.intellij.lang.javascript.flow.FlowJSServerService;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * <pre>
 *   %jsResolveReferencesUsingFlow &lt;relative path to JS file&gt;
 * </pre>
 * Resolves references in the given file, which is located below the root of the project using Flow.<br/><br/>
 * It is required to specify the $FLOW_JS_EXECUTABLE environment variable before running this command<br/>
 *
 */
public class JSResolveReferencesUsingFlowCommand extends JSResolveReferencesCommandBase {
  public static final String PREFIX = "%jsResolveReferencesUsingFlow";

  private static final String FLOW_EXECUTABLE_ENV = "FLOW_JS_EXECUTABLE";

  public JSResolveReferencesUsingFlowCommand(@NotNull String text, int line) {
    super(text, line);
  }

  @Override
  protected @NotNull Promise<Object> _execute(@NotNull PlaybackContext context) {
    // If the variable is unset, the command rejects here, before any project file or setting has
    // changed.
    String pathToFlow = System.getenv(FLOW_EXECUTABLE_ENV);
    if (pathToFlow == null) {
      return Promises.rejectedPromise("$" + FLOW_EXECUTABLE_ENV + " is not specified");
    }
    Project project = context.getProject();
    // The lambda returns null on success or an error message on failure, so one value carries both
    // outcomes out of the write action. A write action is required because the lambda creates a
    // file and stores project settings.
    String error = WriteAction.computeAndWait(() -> {
      VirtualFile root = ProjectUtil.guessProjectDir(project);
      if (root == null) {
        return "Can't find project root";
      }
      VirtualFile flowConfig = root.findChild(".flowconfig");
      // An existing `.flowconfig` is left as it is; only a missing one is created, and it is
      // created empty.
      if (flowConfig == null) {
        try {
          root.createChildData(project, ".flowconfig");
        }
        catch (IOException e) {
          return e.toString();
        }
      }
      JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
      // The Flow path is set on a fresh settings object, so every other setting keeps the default
      // of a new `FlowJSSettings`.
      FlowJSSettings settings = new FlowJSSettings();
      settings.setFlowPath(pathToFlow);
      FlowJSSettingsManager.getInstance(project).loadState(settings);
      return null;
    });
    if (error != null) {
      return Promises.rejectedPromise(error);
    }
    // wait for smart mode, resolve the promise on a pooled thread, then run super._execute
    AsyncPromise<Object> result = new AsyncPromise<>();
    DumbService.getInstance(project)
      .smartInvokeLater(() -> {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          // The null value only signals that the project is in smart mode; the continuation below
          // starts once this pooled-thread callback completes the promise.
          result.setResult(null);
        });
      });

    return result.thenAsync((it) -> super._execute(context));
  }

  @Override
  protected ResolveResult @NotNull [] getResolveResults(@NotNull JSReferenceExpression node) {
    // Flow lookup needs the file's document; a file without one yields no results.
    Document document = PsiDocumentManager.getInstance(node.getProject()).getDocument(node.getContainingFile());
    if (document == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    // A file that is still plain JavaScript after the switch is only logged, and resolution
    // continues anyway.
    if (DialectDetector.isJavaScript(node) && !DialectDetector.isFlow(node)) {
      Logger.getInstance(JSResolveReferencesUsingFlowCommand.class)
        .error("Failed to switch language version to Flow for file " + node.getContainingFile().getName());
    }
    waitForService(node.getContainingFile());
    // The target is found from the reference's name element and the document. A null target gives
    // an empty array; otherwise the result is a one-element array.
    PsiElement element = FlowJSGoToDeclaration.getGotoDeclarationTarget(node.getReferenceNameElement(), document);
    if (element == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    ResolveResult result = new JSResolveResult(element);
    return new ResolveResult[]{ result };
  }

  /**
   * Polls every 100 ms, with no timeout, while a usable service exists but has not started. It
   * returns at once when there is no service or the service can't be used. An interrupt is
   * rethrown unchecked.
   */
  private static void waitForService(@NotNull PsiFile file) {
    FlowJSServerService service = FlowJSServerManager.getService(file, false);
    while (service != null && service.checkCanUseService() && !service.isServiceStarted()) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
        throw new RuntimeException(e.getMessage(), e);
      }
    }
  }
}
