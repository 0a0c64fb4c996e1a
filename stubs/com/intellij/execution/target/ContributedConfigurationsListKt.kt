// Stand-in for the host platform's lookup of a contributed configuration's type (here: a language runtime's).
@file:JvmName("ContributedConfigurationsListKt")

package com.intellij.execution.target

fun LanguageRuntimeConfiguration.getRuntimeType(): LanguageRuntimeType<*>? = runtimeType
