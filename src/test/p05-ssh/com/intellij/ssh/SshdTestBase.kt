package com.intellij.ssh

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.TestInstance

/**
 * Starts one [LocalSshd] for the tests of a class.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class SshdTestBase {
  protected lateinit var sshd: LocalSshd

  @BeforeAll
  fun startServer() {
    sshd = LocalSshd.start()
  }

  @AfterAll
  fun stopServer() {
    if (::sshd.isInitialized) sshd.close()
  }
}
