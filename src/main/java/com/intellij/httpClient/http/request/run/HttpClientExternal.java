package com.intellij.httpClient.http.request.run;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * The {@code client} of a handler script: its global variables live in the project's
 * {@link HttpRequestGlobalContext}.
 */
public class HttpClientExternal {
  public final @NotNull HttpRequestGlobalContext.HttpClientVariables global;

  public HttpClientExternal(@NotNull Project project) {
    global = HttpRequestGlobalContext.getInstance(project).getGlobal();
  }
}
