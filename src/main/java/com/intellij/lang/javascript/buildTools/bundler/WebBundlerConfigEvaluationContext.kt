/*
 * Key for one config evaluation made of the config file, an optional working directory and the
 * bundler id; equality compares all three.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.vfs.VirtualFile

data class WebBundlerConfigEvaluationContext(val file: VirtualFile,
                                             val workingDir: String?,
                                             val bundlerId: String)
