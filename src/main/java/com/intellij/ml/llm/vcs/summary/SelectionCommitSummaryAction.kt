package com.intellij.ml.llm.vcs.summary

import com.intellij.openapi.diagnostic.Logger

/**
 * A module-wide logger, named after SelectionCommitSummary.
 */
internal val LOG = Logger.getInstance(SelectionCommitSummary::class.java)
