/*
 * Groups a license's JSON bytes with its signature and certificate bytes.
 */
package com.intellij.ml.llm.core.license

internal class LicenseKey(val licenseJson: ByteArray, val signature: ByteArray, val certificate: ByteArray)
