package com.intellij.indexing.shared.platform.api

/**
 * The operating systems a shared index may claim to support, by the names used in its metadata.
 */
enum class IndexInfrastructureOs(val text: String) {
  LINUX("linux"),
  MAC("mac"),
  WINDOWS("windows");

  companion object {
    fun textValues(): List<String> = values().map { it.text }
  }
}
