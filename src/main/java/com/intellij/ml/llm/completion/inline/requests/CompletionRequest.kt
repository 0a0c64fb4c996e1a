/*
 * Bundles the project, the request data and whether the request is optional.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.openapi.project.Project

data class CompletionRequest(
  val project: Project,
  val data: CompletionRequestData,
  val optional: Boolean
)
