package com.intellij.docker.agent.util

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.time.ZonedDateTime

class DockerLogUtilsTest {
  @Test
  fun `log lines are split into timestamp and message`() {
    val message = "2022-06-23T16:40:16.188464458Z INFO: [6 ms] Done linking\n".toDockerMessage()!!
    assertEquals(ZonedDateTime.parse("2022-06-23T16:40:16.188464458Z"), message.timestamp)
    assertEquals("INFO: [6 ms] Done linking", message.message)
    // A bracketed timestamp is accepted too; the trailing spaces are dropped but the inner newline
    // stays.
    assertEquals("multi\nline", "[2024-01-01T00:00:00Z] multi\nline  ".toDockerMessage()!!.message)
    assertNull("no timestamp here".toDockerMessage())
    assertNull("".toDockerMessage())
  }
}
