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
 * keeping the given values for an unknown architecture.
 */
internal fun normalizeArch(arch: String, variant: String?): Pair<String, String?> {
  val architecture = Architecture.fromName(arch)
  // A null from mapVariant drops the variant; ("ARM", "6") gives ("arm", "v6").
  return (architecture?.realName ?: arch) to (if (architecture != null) architecture.mapVariant(variant) else variant)
}
