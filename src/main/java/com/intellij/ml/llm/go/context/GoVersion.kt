/*
 * Holds a Go SDK version string and a language version; either may be null.
 */
package com.intellij.ml.llm.go.context

import com.goide.sdk.GoSdkVersion

internal data class GoVersion(val sdkVersion: String?, val languageVersion: GoSdkVersion?)
