package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestTestFiles
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpRequestActionsProviderTest {
  // Run a request with an environment: the "run with environment" choices list the
  // file's named environments only, sorted case-sensitively, with no default and no
  // without-environment entry.
  @Test
  fun `the run-with-environment choices are the named environments in order`() {
    val project = HttpRequestTestFiles.project
    val request = HttpRequestTestFiles.parse("GET http://localhost/a\n").requestBlocks.single().request!!
    val actions = HttpRequestActionsProvider.getRunWithEnvActionsProvider().provideActions(request, listOf("prod", "dev", "Local"))

    assertTrue(actions.all { it is RunHttpRequestAction.RunRequestWithEnvAction }, actions.toString())
    val texts = actions.map { (it as RunHttpRequestAction).getPresentationText(project) }
    assertEquals(listOf("Run with Local environment", "Run with dev environment", "Run with prod environment"), texts)
  }
}
