/*
 * Tests the rsync settings page, RsyncConfigurable, against RsyncService, along with the reasons
 * RsyncStatusService.validateRsyncCommand gives for refusing a command. The settings test runs
 * only where /usr/bin/rsync and /usr/bin/ssh are executable, because it also runs a test
 * connection. The service's options are shared state, so that test restores the defaults at the
 * end.
 */
package com.intellij.ssh.rsync

import com.intellij.ssh.SshBundle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import java.io.File

class RsyncSettingsTest {
  @Test
  fun `the settings page shows the stored options, stores edited ones comma-separated and tests the executables`() {
    assumeTrue(File("/usr/bin/rsync").canExecute() && File("/usr/bin/ssh").canExecute())
    val service = RsyncService.getInstance()
    val configurable = RsyncConfigurable()
    configurable.createComponent()
    // After createComponent the field shows the stored options, "-zar".
    assertEquals("-zar", configurable.optionsTextField.text)
    assertFalse(configurable.isModified)

    configurable.optionsTextField.text = "-z  -a --delete"
    assertTrue(configurable.isModified)
    configurable.apply()
    // The text is split on single spaces and joined with commas, so the double space leaves an
    // empty element: "-z  -a --delete" becomes "-z,,-a,--delete".
    assertEquals("-z,,-a,--delete", service.options)

    configurable.testConnection("/usr/bin/rsync", "/usr/bin/ssh", service.options)
    assertEquals(SshBundle.message("rsync.test.connection.successful"), configurable.testConnectionJBLabel.text)
    // A successful test connection sets the label's text and makes it visible.
    assertTrue(configurable.testConnectionJBLabel.isVisible)

    // reset reloads the field from the service, so restoring the default brings back "-zar".
    service.options = RsyncService.DEFAULT_OPTIONS
    configurable.reset()
    assertEquals("-zar", configurable.optionsTextField.text)
  }

  @Test
  fun `rsync settings are refused with a reason`() {
    assertEquals(SshBundle.message("rsync.validation.rsync.path.empty"), RsyncStatusService.validateRsyncCommand("", "-a", "ssh", false))
    assertEquals(SshBundle.message("rsync.validation.shell.path.empty"), RsyncStatusService.validateRsyncCommand("rsync", "-a", " ", false))
    // An option without a leading dash is refused, and its name is put into the message.
    assertEquals(SshBundle.message("rsync.validation.bad.option", "zar"), RsyncStatusService.validateRsyncCommand("rsync", "-v,zar", "ssh", false))
    // With the last flag false, a nonexistent rsync path yields no error. With it true, the same
    // path returns a failure text naming the executable.
    assertNull(RsyncStatusService.validateRsyncCommand("/no/rsync", "-a", "ssh", false))
    assertTrue(RsyncStatusService.validateRsyncCommand("/no/rsync", "-a", "ssh", true)!!.startsWith("rsync executable '/no/rsync' failed"))
  }
}
