package com.intellij.lang.typescript.compiler.languageService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter;
import com.intellij.lang.javascript.service.JSAsyncLanguageServiceBase;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.text.SemVer;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the IDE knows of one running tsserver: its version, the codes it can fix, the projects
 * compiled so far, the config diagnostics and project-wide errors its events report, and the
 * queue of delayed updates (compiles, option resends) sent to it.
 */
public class TypeScriptServerState implements Disposable {
  private static final String CONFIG_DIAGNOSTICS_PREFIX = "configFileDiag:";

  private final @NotNull Project myProject;
  private final @NotNull TypeScriptLanguageServiceCache myCacheData;
  private final @NotNull JSLanguageServiceProtocol myProtocol;
  private final @NotNull JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter myReporter;
  private final @NotNull JSAnnotationErrorsFilter myFilter;
  private final @NotNull MergingUpdateQueue myUpdateQueue;
  private final Set<String> myCompiledProjects = Collections.synchronizedSet(new HashSet<>());
  private final Map<String, List<JSAnnotationError>> myProjectErrors = new LinkedHashMap<>();
  /**
   * Files changed on disk since the server last read them; reloaded before the next compile.
   */
  private final Set<VirtualFile> myChangedContentFiles = new LinkedHashSet<>();
  private @Nullable String myProjectOwner;
  private @NotNull List<JSAnnotationError> myForcedProjectErrors = Collections.emptyList();
  private volatile @NlsSafe @NotNull String myProcessName = "TypeScript";
  private volatile @Nullable String myServerVersion;
  private volatile @Nullable LanguageServiceInfo myLanguageServiceInfo;
  private volatile boolean myDisposed;

  /**
   * The error codes the server has code fixes for (as strings), from getSupportedCodeFixes.
   */
  public volatile @NotNull Set<String> myErrorCodeFixes = Collections.emptySet();

  public TypeScriptServerState(@NotNull Project project,
                               @NotNull TypeScriptLanguageServiceCache cacheData,
                               @NotNull JSLanguageServiceProtocol protocol,
                               @NotNull JSAsyncLanguageServiceBase.JSLanguageServiceInfoReporter reporter,
                               @NotNull JSAnnotationErrorsFilter filter,
                               @NotNull String servicePath) {
    myProject = project;
    myCacheData = cacheData;
    myProtocol = protocol;
    myReporter = reporter;
    myFilter = filter;
    myUpdateQueue = new MergingUpdateQueue("TypeScript service updates for " + servicePath, 300, true, null, this);
  }

  public void setErrorCodes(@NotNull Set<String> codes) {
    myErrorCodeFixes = codes;
  }

  public void setProcessName(@NotNull String processName) {
    myProcessName = processName;
  }

  public void setServerVersion(@Nullable String version) {
    myServerVersion = version;
  }

  public @Nullable SemVer getServerVersion() {
    return SemVer.parseFromText(myServerVersion);
  }

  public void setLanguageServiceInfo(@Nullable LanguageServiceInfo info) {
    myLanguageServiceInfo = info;
  }

  public @Nullable LanguageServiceInfo getLanguageServiceInfo() {
    return myLanguageServiceInfo;
  }

  /**
   * The process name with the server's version once the server has told it, e.g. "TypeScript 5.0.4".
   */
  public @NlsSafe @NotNull String getStatus() {
    String version = myServerVersion;
    return version == null ? myProcessName : myProcessName + " " + version;
  }

  public boolean isProjectCompiled(@NotNull String configPath) {
    return myCompiledProjects.contains(configPath);
  }

  public void setProjectCompiled(@NotNull String configPath) {
    myCompiledProjects.add(configPath);
  }

  public void clearCompiledProject(@NotNull String configPath) {
    myCompiledProjects.remove(configPath);
  }

  /**
   * The config the server's inferred projects take their options from (see TypeScriptLanguageServiceUtil.getDefaultConfig).
   */
  public @Nullable VirtualFile getDefaultConfig() {
    return TypeScriptLanguageServiceUtil.getDefaultConfig(myProject);
  }

  /**
   * Remembers a file changed on disk, so that the server reloads it; changes made in the editor reach the server by
   * themselves.
   */
  public void addFileToContentChangedQueue(@NotNull TypeScriptCompilerService.UpdateFileInfo update) {
    if (!update.isVfsChange()) return;
    synchronized (myChangedContentFiles) {
      myChangedContentFiles.add(update.getFile());
    }
  }

  /**
   * Takes the files changed on disk since the last call.
   */
  public @NotNull Set<VirtualFile> getChangedContentFiles() {
    synchronized (myChangedContentFiles) {
      Set<VirtualFile> files = new LinkedHashSet<>(myChangedContentFiles);
      myChangedContentFiles.clear();
      return files;
    }
  }

  /**
   * Updates with equal keys merge while they wait; they run by priority.
   */
  public void addUpdate(@NotNull Update update) {
    if (!myDisposed) myUpdateQueue.queue(update);
  }

  /**
   * Runs the waiting updates now.
   */
  public void flushQueue() {
    myUpdateQueue.flush();
  }

  /**
   * The last configFileDiag event for the config (its body holds configFile and diagnostics), or null.
   */
  public @Nullable JSLanguageServiceAnswer getConfigDiagnostics(@NotNull String configPath) {
    return myCacheData.get(CONFIG_DIAGNOSTICS_PREFIX + configPath);
  }

  /**
   * Sets the owner of the project-wide errors (the config path, or the file without a config) and
   * the errors always shown with them; a null owner drops the project errors.
   */
  public void forceProjectOwner(@Nullable String owner, @NotNull List<JSAnnotationError> errors) {
    synchronized (myProjectErrors) {
      if (owner == null || !owner.equals(myProjectOwner)) {
        myProjectErrors.clear();
      }
      myProjectOwner = owner;
      myForcedProjectErrors = errors;
    }
  }

  /**
   * Reads a tsserver event: config diagnostics are kept by config path; the diagnostics events of a
   * project errors request are kept by file and reported, with the forced errors, as the project's
   * errors.
   */
  public void processEvent(@NotNull JSLanguageServiceAnswer answer) {
    String event = answer.getProperty("event");
    JsonElement bodyElement = answer.getElement().get("body");
    if (event == null || bodyElement == null || !bodyElement.isJsonObject()) return;
    JsonObject body = bodyElement.getAsJsonObject();
    switch (event) {
      case "configFileDiag" -> {
        JsonElement configFile = body.get("configFile");
        if (configFile != null && configFile.isJsonPrimitive()) {
          myCacheData.put(CONFIG_DIAGNOSTICS_PREFIX + configFile.getAsString(), answer);
        }
      }
      case "syntaxDiag", "semanticDiag", "suggestionDiag" -> processProjectDiagnostics(event, body);
      default -> {
      }
    }
  }

  private void processProjectDiagnostics(@NotNull String event, @NotNull JsonObject body) {
    JsonElement file = body.get("file");
    if (file == null || !file.isJsonPrimitive()) return;
    String path = file.getAsString();
    TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[] diagnostics =
      myProtocol.getGson().fromJson(body.get("diagnostics"), TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[].class);
    List<JSAnnotationError> errors = new ArrayList<>();
    if (diagnostics != null) {
      for (TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics diagnostic : diagnostics) {
        errors.add(TypeScriptLanguageServiceAnnotationResult.buildAnnotation(myProject, path, diagnostic, myLanguageServiceInfo));
      }
    }
    List<JSAnnotationError> filtered = ReadAction.compute(() -> myFilter.process(path, errors));
    List<JSAnnotationError> all;
    synchronized (myProjectErrors) {
      if (myProjectOwner == null) return;
      myProjectErrors.put(event + ":" + path, filtered);
      all = new ArrayList<>(myForcedProjectErrors);
      myProjectErrors.values().forEach(all::addAll);
    }
    myReporter.logCurrentErrors(null, all);
  }

  public boolean isServiceValid() {
    return !myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
