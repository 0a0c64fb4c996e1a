package com.intellij.httpClient.execution.ssl

import java.nio.file.Path

/**
 * A private key file kept apart from its certificate, and the format to read it in.
 */
internal data class SslCertificatePrivateKey(val path: Path, val format: PrivateKeyFormat)
