// Stand-in for the host platform's ApplicationManager: holds the one Application, booted on first request.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public class ApplicationManager {
  private static volatile Application ourApplication;

  public static @NotNull Application getApplication() {
    Application application = ourApplication;
    if (application == null) {
      synchronized (ApplicationManager.class) {
        application = ourApplication;
        if (application == null) ourApplication = application = new Application();
      }
    }
    return application;
  }

  public static void setApplication(Application application) {
    ourApplication = application;
  }
}
