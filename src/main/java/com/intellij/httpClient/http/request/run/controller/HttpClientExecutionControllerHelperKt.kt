/*
 * Declares two private file-level size constants: 1024 and 1024 * 1024.
 */
@file:JvmName("HttpClientExecutionControllerHelperKt")

package com.intellij.httpClient.http.request.run.controller

private const val SIZE_FOR_REQUEST_INFO: Int = 1024

private const val MAX_INPLACE_SIZE: Int = 1024 * 1024
