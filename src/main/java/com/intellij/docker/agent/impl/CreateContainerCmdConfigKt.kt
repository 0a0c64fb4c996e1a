@file:JvmName("CreateContainerCmdConfigKt")

package com.intellij.docker.agent.impl

/**
 * Normalize OS to the canonical representation, like "darwin".
 */
internal fun normalizeOS(os: String): String {
  val normalizedOs = os.lowercase()
  return if (normalizedOs == "macos") "darwin" else normalizedOs
}

/**
 * Normalize the architecture and variant via [Architecture.fromName] and [Architecture.mapVariant],
 * falling back to the given values where these yield nothing.
 */
internal fun normalizeArch(arch: String, variant: String?): Pair<String, String?> {
  val architecture = Architecture.fromName(arch)
  // A null from mapVariant falls back to the given variant; ("ARM", "6") gives ("arm", "v6").
  return (architecture?.realName ?: arch) to (architecture?.mapVariant(variant) ?: variant)
}
