package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.openapi.vfs.VirtualFile

/**
 * A private environment file chosen for acquiring a token; a null [file] stands for the default one.
 */
data class FileChooseResult(val file: VirtualFile?)
