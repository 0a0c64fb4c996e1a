/*
 * Parses slash-separated os/architecture/variant specifiers into a Platform and formats one back
 * by joining the parts that are present.
 */
package com.intellij.docker.agent.impl

import java.util.regex.Pattern

internal data class Platform(val architecture: String, val os: String, val variant: String? = null) {

  override fun toString(): String {
    // An empty os prints "unknown" whatever the architecture.
    if (os.isEmpty()) return "unknown"
    return listOfNotNull(os, architecture, variant).joinToString("/")
  }

  companion object {
    private val specifierPattern: Pattern =
      Pattern.compile("^[A-Za-z0-9_-]+$")

    fun parse(specifier: String): Platform {
      val parts = specifier.split("/")
      for (part in parts) {
        // Each component must be non-empty letters, digits, underscores or hyphens, so
        // "linux//arm" fails on its empty middle part.
        if (!specifierPattern.matcher(part).matches()) {
          throw IllegalArgumentException("$part is an invalid component of $specifier: platform specifier component must match ${specifierPattern.pattern()}")
        }
      }
      when (parts.size) {
        1 -> {
          // With one part the os defaults to linux and any variant from normalizeArch is dropped.
          val arch = normalizeArch(parts[0], null).first
          if (Architecture.isKnown(arch)) {
            return Platform(arch, "linux")
          }
          throw IllegalArgumentException("$specifier: unknown architecture")
        }
        2 -> {
          val os = normalizeOS(parts[0])
          val (arch, variant) = normalizeArch(parts[1], null)
          return Platform(arch, os, variant)
        }
        // For "linux/arm/v7" the result comes from normalizeOS("linux") and normalizeArch("arm",
        // "v7"). Four or more parts fall to the error below.
        3 -> {
          val os = normalizeOS(parts[0])
          val (arch, variant) = normalizeArch(parts[1], parts[2])
          return Platform(arch, os, variant)
        }
        else -> {
          throw IllegalArgumentException("$specifier: cannot parse platform specifier")
        }
      }
    }
  }
}
