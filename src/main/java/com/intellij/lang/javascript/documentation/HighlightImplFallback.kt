/*
 * Delegates to doHighlightWithTimeoutAndFallback; highlightImpl uses it when no progress indicator
 * is active.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.openapi.project.Project

internal suspend fun JSTooltipWithHtmlHighlighterImpl.highlightImplFallback(
  typePlainText: String,
  project: Project,
): String = doHighlightWithTimeoutAndFallback(typePlainText, project)
