package com.intellij.ssh.rsync

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * The rsync settings: the executable, its options (comma-separated, default -zar) and the ssh executable it uses.
 */
@Service
class RsyncService {
  var rsyncPath: String = "rsync"
  var options: String = DEFAULT_OPTIONS
  var shellPath: String = "ssh"

  companion object {
    const val DEFAULT_OPTIONS = "-zar"

    @JvmStatic
    fun getInstance(): RsyncService = service()
  }
}
