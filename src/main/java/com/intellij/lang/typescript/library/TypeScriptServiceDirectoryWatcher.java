/*
 * Works out which directory the TypeScript language service should load from, stores the result in
 * the project's properties under TS_EXTERNAL_DIRECTORY_PATH, and tells registered listeners when
 * the stored value changes. calcServiceDirectoryAndRefresh computes the path and passes it to
 * refreshAndCacheValue, which writes it and schedules update on the event dispatch thread only
 * when it differs from the stored value. getCachedCustomServiceDirectory reads that stored value
 * back without recomputing it.
 */
package com.intellij.lang.typescript.library;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptServiceDirectoryWatcher {
  public static final @NonNls String TS_EXTERNAL_DIRECTORY_PATH = "ts.external.directory.path";

  private final @NotNull Project myProject;
  private final @NotNull TypeScriptCompilerSettings mySettings;
  private final @NotNull List<Listener> myListeners;

  public static @NotNull TypeScriptServiceDirectoryWatcher getService(@NotNull Project project) {
    return project.getService(TypeScriptServiceDirectoryWatcher.class);
  }

  public TypeScriptServiceDirectoryWatcher(@NotNull Project project) {
    // A lock-free copy-on-write list lets addListener run on any thread while update iterates over
    // a stable snapshot.
    myListeners = ContainerUtil.createLockFreeCopyOnWriteList();
    myProject = project;
    mySettings = TypeScriptCompilerSettings.getSettings(project);
  }

  public @Nullable String getCachedCustomServiceDirectory() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // && binds tighter than ||, so the default project always gives null, while the default
    // service gives null only outside unit test mode; tests can therefore read the stored value
    // either way.
    if (myProject.isDefault() ||
        useDefaultService() &&
        (!ApplicationManager.getApplication().isUnitTestMode())) {
      return null;
    }
    String value = PropertiesComponent.getInstance(myProject).getValue(TS_EXTERNAL_DIRECTORY_PATH);
    // Plain paths with no protocol prefix get system-dependent separators; URL values are returned
    // unchanged.
    return value != null && VirtualFileManager.extractProtocol(value) == null ?
           FileUtil.toSystemDependentName(value) : value;
  }

  public @NotNull String calcServiceDirectoryAndRefresh() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    String path = calcServiceDirectoryImpl();
    return refreshAndCacheValue(path);
  }

  public @NotNull String getDefaultServicePath() {
    return TypeScriptCompilerSettings.getOSDependTypeScriptServicesPathByDirectory(mySettings.getDefaultTypeScriptServiceDirectory());
  }

  private boolean useDefaultService() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // A disposed or default project, or a disabled service, falls back to the default service
    // path.
    if (myProject.isDisposed() || myProject.isDefault() || !mySettings.useService()) return true;
    if (mySettings.getVersionType() == TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED) return true;
    return false;
  }

  private @NotNull String refreshAndCacheValue(@NotNull String pathOrUrl) {
    // The default project is never written to properties and never triggers listeners.
    if (myProject.isDefault()) return pathOrUrl;

    final String cachedValue = PropertiesComponent.getInstance(myProject).getValue(TS_EXTERNAL_DIRECTORY_PATH);
    // Listeners run only when the path actually changes, so repeated calls with the same path are
    // cheap.
    if (!pathOrUrl.equals(cachedValue)) {
      PropertiesComponent.getInstance(myProject).setValue(TS_EXTERNAL_DIRECTORY_PATH, pathOrUrl);
      // update asserts the event dispatch thread, so it is posted here; the project's disposed
      // condition drops it if the project closes first.
      ApplicationManager.getApplication().invokeLater(() -> update(), myProject.getDisposed());
    }
    return pathOrUrl;
  }

  private @NotNull String calcServiceDirectoryImpl() {
    if (useDefaultService()) {
      return getDefaultServicePath();
    }
    else {
      String actualLibDirectory = TypeScriptLanguageServiceUtil.getActualLibDirectory(myProject, mySettings);
      // A null or empty lib directory also falls back to the default path.
      return !StringUtil.isEmpty(actualLibDirectory) ? FileUtil.toSystemDependentName(actualLibDirectory) : getDefaultServicePath();
    }
  }

  public void update() {
    ThreadingAssertions.assertEventDispatchThread();
    myListeners.forEach(Listener::updated);
  }

  public void addListener(@NotNull Listener listener) {
    myListeners.add(listener);
  }

  @FunctionalInterface
  public interface Listener {
    void updated();
  }
}
