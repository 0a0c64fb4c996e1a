package com.intellij.indexing.shared.platform.api

import com.intellij.openapi.application.ApplicationInfo
import java.security.MessageDigest
import java.util.SortedMap

/**
 * The versions of the index infrastructure that a shared index was built with, by component; a shared index fits an
 * IDE whose versions are the same.
 */
data class SharedIndexInfrastructureVersion(val versions: SortedMap<String, String>) {
  /**
   * A short hash of all versions, to tell infrastructure versions apart at a glance.
   */
  val weakVersionHash: String
    get() = MessageDigest.getInstance("SHA-256")
      .digest(versions.entries.joinToString("\n") { (key, value) -> "$key=$value" }.toByteArray())
      .take(8)
      .joinToString("") { "%02x".format(it) }

  companion object {
    fun getIdeVersion(): SharedIndexInfrastructureVersion =
      SharedIndexInfrastructureVersion(sortedMapOf("ide" to ApplicationInfo.getInstance().build.asString()))
  }
}
