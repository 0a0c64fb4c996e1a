/*
 * Wraps, as a no-argument function, the isDockerComposeYamlFile check on a file cast to YAMLFile.
 */
package com.intellij.docker.composeFile

import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

internal class ComposeFileRunLineMarkerProviderRefresherClosure1x2x1x1(private val file: PsiFile) : Function0<Boolean> {
  override fun invoke(): Boolean {
    return isDockerComposeYamlFile(file as YAMLFile)
  }
}
