/*
 * Reads Go version data inside a read action. For a file, it takes the SDK of the file's module
 * and the file's target language version. For a project, it takes the version and major version of
 * the SDK returned for a null module.
 */
@file:JvmName("GoVersionChatContextProviderKt")

package com.intellij.ml.llm.go.context

import com.goide.sdk.GoSdkService
import com.goide.sdk.GoTargetSdkVersionProvider
import com.goide.util.GoUtil
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project

/**
 * Returns null when the creation context has no source file, which lets callers fall back to the
 * project.
 */
internal suspend fun getFileGoVersion(creationContext: ChatCreationContext): GoVersion? = readAction {
  creationContext.sourceFile?.let {
    GoVersion(GoSdkService.getInstance(it.project).getSdk(GoUtil.module(it)).version, GoTargetSdkVersionProvider.getTargetGoSdkVersion(it))
  }
}

internal suspend fun getProjectGoVersion(project: Project): GoVersion = readAction {
  val sdk = GoSdkService.getInstance(project).getSdk(null)
  GoVersion(sdk.version, sdk.majorVersion)
}
