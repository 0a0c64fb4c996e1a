/*
 * Keeps one set of global HTTP client variables per project in a static registry, keyed by a
 * project key from HttpRequestExecutionHelperService. getInstance creates a context the first time
 * a key is requested, and the close listener removes it when the project closes, so variables live
 * from first use until the project closes. Both paths take the class lock around the shared map.
 * The variables themselves sit in a concurrent map that callers read and write without that lock.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectCloseListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestGlobalContext {
  private static final Logger LOG = Logger.getInstance(HttpRequestGlobalContext.class);
  /**
   * A plain HashMap, so every access has to hold the class lock; getInstance is synchronized, and
   * the close listener below takes the same lock.
   */
  private static final Map<String, HttpRequestGlobalContext> ourContexts = new HashMap<>();
  private final HttpClientVariables myGlobal = new HttpClientVariables();

  /**
   * Registers a context for a key on first use and logs its creation; later calls with the same
   * key return the same object.
   */
  public static synchronized @NotNull HttpRequestGlobalContext getInstance(@NotNull Project project) {
    final String key = getProjectNameKey(project);
    if (!ourContexts.containsKey(key)) {
      ourContexts.put(key, new HttpRequestGlobalContext());
      LOG.info("Global request context for '" + project.getName() + "' was created.");
    }
    return ourContexts.get(key);
  }

  private static @NotNull String getProjectNameKey(@NotNull Project project) {
    final HttpRequestExecutionHelperService helperService = HttpRequestExecutionHelperService.getInstance();
    // Falls back to an empty key when the helper service is unavailable, so all projects then
    // share one context.
    return helperService != null ? helperService.getProjectNameKey(project) : "";
  }

  public boolean isEmpty() {
    return myGlobal.isEmpty();
  }

  public @Nullable String getValue(@NotNull String name) {
    return myGlobal.get(name);
  }

  public @NotNull Collection<String> getAllVariables() {
    // Returns the live key view of the concurrent map, so later additions and removals show
    // through it.
    return myGlobal.myVariables.keySet();
  }

  public @NotNull HttpClientVariables getGlobal() {
    return myGlobal;
  }

  public static class HttpClientVariables {
    private final ConcurrentMap<String, String> myVariables = new ConcurrentHashMap<>();

    public boolean isEmpty() {
      return myVariables.isEmpty();
    }

    public void set(@NotNull String name, @Nullable String value) {
      // ConcurrentHashMap rejects null values, so a null value removes the variable instead of
      // storing it.
      if (value == null) myVariables.remove(name); else myVariables.put(name, value);
    }

    public String get(@NotNull String name) {
      return myVariables.get(name);
    }

    public Map<String, String> getAllVars() {
      // Hands out the live map, so writes through it change this context directly.
      return myVariables;
    }

    public void clear(@NotNull String name) {
      myVariables.remove(name);
    }

    public void clearAll() {
      myVariables.clear();
    }

    @Override
    public String toString() {
      return myVariables.toString();
    }
  }

  static final class HttpRequestGlobalContextProjectListener implements ProjectCloseListener {
    @Override
    public void projectClosing(@NotNull Project project) {
      // The key is computed before taking the lock; the containsKey check only decides whether a
      // disposal is logged.
      final String projectName = getProjectNameKey(project);
      synchronized (HttpRequestGlobalContext.class) {
        if (ourContexts.containsKey(projectName)) {
          LOG.info("Global request context for '" + project.getName() + "' was disposed.");
          ourContexts.remove(projectName);
        }
      }
    }
  }
}
