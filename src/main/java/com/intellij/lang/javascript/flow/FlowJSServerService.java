package com.intellij.lang.javascript.flow;

import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfigService;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.service.JSAsyncLanguageServiceBase;
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Flow server of one Flow project (one .flowconfig directory): errors, types, definitions and
 * completion of the files under it.
 */
public abstract class FlowJSServerService extends JSAsyncLanguageServiceBase {
  protected static final long DEFINITION_TIMEOUT_MILLIS = 1000;
  protected static final long TYPEOF_TIMEOUT_MILLIS = 500;
  protected static final long COMPLETION_TIMEOUT_MILLIS = 1000;

  protected final @NotNull FlowJSConfig myConfig;

  protected FlowJSServerService(@NotNull FlowJSConfig config, @NotNull Project project) {
    super(project);
    myConfig = config;
  }

  public @NotNull FlowJSConfig getConfig() {
    return myConfig;
  }

  /**
   * A local file under a Flow project that the given check accepts as JavaScript.
   */
  public static boolean isAcceptableFile(@NotNull VirtualFile file, @NotNull Predicate<? super VirtualFile> isJavaScript) {
    return file.isInLocalFileSystem() && !file.isDirectory() && isJavaScript.test(file);
  }

  /**
   * Unsaved documents of files under a Flow project: those the given service accepts, or with no
   * service those under any .flowconfig.
   */
  public static @NotNull List<Document> getUnsavedFlowDocuments(@NotNull Project project, @Nullable FlowJSServerService service) {
    FileDocumentManager documentManager = FileDocumentManager.getInstance();
    List<Document> result = new ArrayList<>();
    for (Document document : documentManager.getUnsavedDocuments()) {
      VirtualFile file = documentManager.getFile(document);
      if (file == null) continue;
      boolean flowFile = service != null ? service.isAcceptable(file)
                                         : FlowJSConfigService.getService(project).getNearestConfig(file) != null;
      if (flowFile) result.add(document);
    }
    return result;
  }

  /**
   * Flow answers LSP from its own command (`flow lsp`); it is usable once a Flow executable is set.
   */
  public static boolean isLspAvailable(@NotNull Project project) {
    return FlowJSSettingsManager.getFlowExecutable(null, project) != null;
  }

  public static void saveFiles(@NotNull List<Document> documents) {
    FileDocumentManager documentManager = FileDocumentManager.getInstance();
    for (Document document : documents) {
      documentManager.saveDocument(document);
    }
  }

  /**
   * The leaf at a zero-based line and column of the file, or null when the file or position is gone.
   */
  protected @Nullable PsiElement getElementByPosition(@NotNull VirtualFile file, int line, int column) {
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    Document document = psiFile == null ? null : FileDocumentManager.getInstance().getDocument(file);
    if (document == null || line >= document.getLineCount()) return null;
    return psiFile.findElementAt(document.getLineStartOffset(line) + column);
  }

  /**
   * True while the server is running or may still start; false once it failed to start.
   */
  public boolean checkCanUseService() {
    JSLanguageServiceExecutor process = getProcessIfCreated();
    return process == null || process.isValid();
  }

  /**
   * Starts the server in the background unless it runs; the manager does so when it makes the service.
   */
  public void startServer() {
    getProcess();
  }

  public boolean isServiceStarted() {
    JSLanguageServiceExecutor process = getProcessIfCreated();
    return process != null && process.getState() == JSLanguageServiceExecutor.State.STARTED;
  }

  /**
   * Stops the server and starts a new one, since the manager hands out started services only.
   */
  public void shutdown() {
    restart(false);
    startServer();
  }

  @Override
  public boolean isAcceptable(@NotNull VirtualFile file) {
    return isAcceptableFile(file, f -> true) && myConfig.equals(FlowJSConfigService.getService(myProject).getNearestConfig(file));
  }

  @Override
  public boolean canHighlight(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null && isAcceptable(virtualFile);
  }

  public abstract @Nullable PsiElement getDefinitionOfElement(@NotNull Document document, @NotNull PsiElement element);

  public abstract @Nullable PsiElement findModuleOfElement(@NotNull Document document, @NotNull PsiElement element);

  public abstract @Nullable String getTypeOfElement(@NotNull JSElement element);

  public abstract void beforeCompletion(@NotNull CompletionInitializationContext context);

  /**
   * Completion items at the parameters' offset: each label with its detail.
   */
  public abstract @NotNull Map<String, String> getCompletionOfElement(@NotNull PsiFile originalFile,
                                                                      @NotNull Document document,
                                                                      @NotNull CompletionParameters parameters,
                                                                      @NotNull String text);

  public abstract @NotNull List<JSAnnotationError> getCoverageOfFile(@NotNull PsiFile originalFile);
}
