/*
 * Wraps a resolved path with the element of the string it came from, so errors still point there.
 */
package com.intellij.httpClient.http.request.environment

import java.nio.file.Path

internal class SslConfigurationJsonObjectTryFullCertificatePathClosure3x1(private val original: PsiData<String>) : (Path) -> PsiData<Path> {
  override fun invoke(path: Path): PsiData<Path> = PsiData(path, original.psi)
}
