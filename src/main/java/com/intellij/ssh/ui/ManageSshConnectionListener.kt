package com.intellij.ssh.ui

import java.awt.event.ActionEvent

/**
 * Listener for "manage SSH config" link.
 */
internal object ManageSshConnectionListener : (ActionEvent) -> Unit {
    /**
     * The event itself is ignored; every click opens the SSH configuration.
     */
    override fun invoke(it: ActionEvent) {
        SshUIUtil.manageSshConfiguration()
    }
}
