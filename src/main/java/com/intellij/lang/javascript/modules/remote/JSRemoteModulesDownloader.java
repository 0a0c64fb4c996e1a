package com.intellij.lang.javascript.modules.remote;

import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads a remote module and, one after another, the modules its import and export statements name by URL or by a
 * path relative to it, each saved by {@link JSRemoteModulesDownloadManager} at its URL's entry path under the remote
 * modules directory.
 */
@Service(Service.Level.PROJECT)
public final class JSRemoteModulesDownloader {
  /** The specifier of a static import or export ({@code import x from "s"}, {@code import "s"}, {@code export * from "s"}) or a dynamic {@code import("s")}. */
  private static final Pattern MODULE_SPECIFIER = Pattern.compile(
    "\\b(?:import|export)\\s*(?:[\\w$*{},\\s]*?\\bfrom\\s*)?[\"']([^\"'\\r\\n]+)[\"']|\\bimport\\s*\\(\\s*[\"']([^\"'\\r\\n]+)[\"']\\s*\\)");

  private final @NotNull String myRootDirectory;

  public JSRemoteModulesDownloader(@NotNull Project project) {
    myRootDirectory = JSUrlImportsUtil.getRemoteModulesDirectoryPath();
  }

  public static @NotNull JSRemoteModulesDownloader getInstance(@NotNull Project project) {
    return project.getService(JSRemoteModulesDownloader.class);
  }

  /**
   * Downloads the module at the URL and the modules it depends on, each once. A module whose download fails is kept
   * among the failed requests with its reason, and its dependencies are not followed. Returns null when the URL is not
   * a remote one or the indicator was cancelled.
   */
  public @Nullable JSRemoteModuleDownloadResult downloadModule(@NotNull String url, @Nullable ProgressIndicator indicator) {
    if (!JSUrlImportsUtil.startsWithRemoteUrlPrefix(url)) return null;

    JSRemoteModulesDownloadManager manager = new JSRemoteModulesDownloadManager(myRootDirectory);
    manager.setProgressIndicator(indicator);
    List<JSRemoteModule> modules = new ArrayList<>();
    Map<String, String> failedRequests = new LinkedHashMap<>();
    Set<String> visited = new HashSet<>();
    Deque<String> queue = new ArrayDeque<>();
    visited.add(url);
    queue.add(url);
    while (!queue.isEmpty()) {
      if (indicator != null && indicator.isCanceled()) return null;
      String moduleUrl = queue.poll();
      if (indicator != null) indicator.setText2(moduleUrl);

      String path = manager.downloadLibrary(moduleUrl, "");
      VirtualFile entry = path == null ? null : JSUrlImportsUtil.findFileByPath(FileUtil.toSystemIndependentName(path));
      if (entry == null) {
        JSDownloadManager.JSDownloadException exception = manager.getLastException();
        failedRequests.put(moduleUrl, exception != null ? exception.getReason() : "");
        continue;
      }
      // The module's root is the folder of its URL's host, where the modules it reaches by path are saved too
      String entryPath = JSUrlImportsUtil.remoteModuleUrlToEntryPath(moduleUrl, true, true);
      String hostFolder = entryPath.contains("/") ? entryPath.substring(0, entryPath.indexOf('/')) : entryPath;
      VirtualFile root = JSUrlImportsUtil.findFileByPath(FileUtil.toSystemIndependentName(myRootDirectory) + "/" + hostFolder);
      if (root == null) root = entry.getParent();

      Set<String> dependencies = findDependencies(moduleUrl, Path.of(path));
      for (String dependency : dependencies) {
        if (visited.add(dependency)) queue.add(dependency);
      }
      JSRemoteModule module = JSRemoteModule.create(moduleUrl, entry, root, dependencies);
      if (module != null) modules.add(module);
    }
    return new JSRemoteModuleDownloadResult(modules, failedRequests);
  }

  /** The URLs of the modules the saved file imports or re-exports, resolved against its URL; bare package names are left out. */
  private static @NotNull Set<String> findDependencies(@NotNull String moduleUrl, @NotNull Path file) {
    String text;
    try {
      text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return Collections.emptySet();
    }
    Set<String> dependencies = new LinkedHashSet<>();
    Matcher matcher = MODULE_SPECIFIER.matcher(text);
    while (matcher.find()) {
      String specifier = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      if (JSUrlImportsUtil.startsWithRemoteUrlPrefix(specifier)) {
        dependencies.add(specifier);
      }
      else if (specifier.startsWith("/") || specifier.startsWith("./") || specifier.startsWith("../")) {
        try {
          dependencies.add(URI.create(moduleUrl).resolve(specifier).toString());
        }
        catch (IllegalArgumentException ignored) {
        }
      }
    }
    return dependencies;
  }

  /** The modules a download saved, in the order they were fetched, and the URLs that failed with their reasons. */
  public static final class JSRemoteModuleDownloadResult {
    private final @NotNull List<JSRemoteModule> myModules;
    private final @NotNull Map<String, String> myFailedRequests;

    public JSRemoteModuleDownloadResult(@NotNull List<JSRemoteModule> modules, @NotNull Map<String, String> failedRequests) {
      myModules = modules;
      myFailedRequests = failedRequests;
    }

    public @NotNull Collection<JSRemoteModule> getModules() {
      return myModules;
    }

    public @NotNull Map<String, String> getFailedRequests() {
      return myFailedRequests;
    }

    public boolean hasErrors() {
      return !myFailedRequests.isEmpty();
    }
  }
}
