/*
 * Maps architecture names and variants from different naming schemes onto one canonical name and
 * variant. fromName matches input against each entry's realName and nameVariants, and mapVariant
 * lowercases the variant before the entry rewrites it, where null means no variant.
 */
package com.intellij.docker.agent.impl

enum class Architecture(val realName: String) {
  i386("386") {
    override val nameVariants: Set<String> = setOf("i386")
    override fun doMapVariant(variant: String?): String? = null
  },

  X86_64("amd64") {
    override val nameVariants: Set<String> = setOf("x86_64", "x86-64")
    // Only the variant v1 is dropped, so "V1" becomes null while "v3" passes through.
    override fun doMapVariant(variant: String?): String? = variant.takeUnless { it == "v1" }
  },

  ARM64("arm64") {
    override val nameVariants = setOf("aarch64")

    override fun doMapVariant(variant: String?): String? = variant.takeUnless { it == "8" || it == "v8" }
  },

  ARM("arm") {
    override fun doMapVariant(variant: String?): String? {
      return when (variant) {
        // Bare digits gain a v prefix, so "6" becomes "v6", and an empty variant becomes "v7".
        null -> null
        "" -> "v7"
        "5", "6", "8" -> "v$variant"
        "7" -> "v7"
        else -> variant
      }
    }
  },

  /**
   * ARMHF and ARMEL share the realName "arm" with ARM, which is declared first, so fromName never
   * returns them.
   */
  ARMHF("arm") {
    override fun doMapVariant(variant: String?): String? = "v7"
  },

  ARMEL("arm") {
    override fun doMapVariant(variant: String?): String? = "v6"
  },

  AMD64P32("amd64p32"),
  ARM_BE("armbe"),
  ARM64_BE("arm64be"),
  PPC64("ppc64"),
  PPC64LE("ppc64le"),
  LOONG64("loong64"),
  MIPS("mips"),
  MIPS_LE("mipsle"),
  MIPS64("mips64"),
  MIPS64_LE("mips64le"),
  MIPS64P32("mips64p32"),
  MIPS64P32_LE("mips64p32le"),
  PPC("ppc"),
  RISCV("riscv"),
  RISCV64("riscv64"),
  S390("s390"),
  S390X("s390x"),
  SPARC("sparc"),
  SPARC64("sparc64"),
  WASM("wasm");

  protected open val nameVariants = emptySet<String>()

  /**
   * Only the input is lowercased, which works because every realName and name variant is written
   * in lowercase; for example, "X86-64" matches X86_64.
   */
  fun `is`(value: String): Boolean = (nameVariants + realName).contains(value.lowercase())

  fun mapVariant(variant: String?): String? = doMapVariant(variant?.lowercase())

  protected open fun doMapVariant(variant: String?): String? = variant

  companion object {
    fun isKnown(arch: String): Boolean = fromName(arch) != null

    fun fromName(name: String): Architecture? = entries.find { it.`is`(name) }
  }
}
