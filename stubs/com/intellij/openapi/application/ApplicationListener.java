// Stand-in for the host platform's ApplicationListener: callbacks around write actions (never fired here).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public interface ApplicationListener {
  default void beforeWriteActionStart(@NotNull Object action) {
  }

  default void writeActionStarted(@NotNull Object action) {
  }

  default void writeActionFinished(@NotNull Object action) {
  }

  default void afterWriteActionFinished(@NotNull Object action) {
  }
}
