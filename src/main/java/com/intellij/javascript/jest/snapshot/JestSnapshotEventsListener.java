package com.intellij.javascript.jest.snapshot;

import java.util.List;

/**
 * Jest's snapshot matchers.
 */
public final class JestSnapshotEventsListener {
  /**
   * The matchers that keep their snapshot in the test's ".snap" file under "__snapshots__" (the inline ones keep it in
   * the test file itself).
   */
  public static final List<String> EXTERNAL_SNAPSHOT_METHOD_NAMES = List.of("toMatchSnapshot", "toThrowErrorMatchingSnapshot");

  private JestSnapshotEventsListener() {
  }
}
