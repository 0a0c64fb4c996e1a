// Stand-in for the host platform's runtime-type lookup: the type of a language runtime configuration.
@file:JvmName("LanguageRuntimeConfigurationKt")

package com.intellij.execution.target

@Suppress("UNCHECKED_CAST")
val LanguageRuntimeConfiguration.runtimeType: LanguageRuntimeType<LanguageRuntimeConfiguration>?
  get() = LanguageRuntimeType.EXTENSION_NAME.extensionList.firstOrNull { it.id == typeId } as LanguageRuntimeType<LanguageRuntimeConfiguration>?
