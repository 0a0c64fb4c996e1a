package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * The task list of a build file could not be fetched.
 */
public class JsbtTaskFetchException extends Exception {
  private final VirtualFile myBuildfile;

  public JsbtTaskFetchException(@NotNull VirtualFile buildfile, @NotNull String message, Throwable cause) {
    super(message, cause);
    myBuildfile = buildfile;
  }

  public @NotNull VirtualFile getBuildfile() {
    return myBuildfile;
  }

  /**
   * The fetch failure together with the service that failed, so the receiver can tell which build
   * tool it came from.
   */
  public static class WrapperException extends Exception {
    private final JsbtTaskFetchException myException;
    private final JsbtService myService;

    public WrapperException(@NotNull JsbtTaskFetchException exception, @NotNull JsbtService service) {
      super(exception.getMessage(), exception);
      myException = exception;
      myService = service;
    }

    public @NotNull JsbtTaskFetchException getJsbtTaskFetchException() {
      return myException;
    }

    public @NotNull JsbtService getService() {
      return myService;
    }
  }
}
