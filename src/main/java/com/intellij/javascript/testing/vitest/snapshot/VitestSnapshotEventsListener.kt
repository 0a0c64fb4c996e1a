package com.intellij.javascript.testing.vitest.snapshot

import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter
import com.intellij.javascript.nodejs.execution.NodeTargetRun

/**
 * Listens to the events of a Vitest run for its snapshot results; the target run maps the paths
 * the reporter prints back to local ones. No snapshot action reads it yet.
 */
class VitestSnapshotEventsListener(targetRun: NodeTargetRun?) : SMTRunnerEventsAdapter()
