package com.intellij.httpClient.execution.ssl

import java.nio.file.Path

/**
 * A client certificate file (which may also hold the key) and the format to read it in.
 */
internal data class SslCertificate(val path: Path, val format: CertificateFormat)
