/*
 * Offers a way to store an SSL certificate passphrase as a secret for one environment in the
 * private environment files. The pattern matches a hasCertificatePassphrase property sitting in an
 * SSLConfiguration object in those files. isSetSecretAvailable allows the action only when that
 * property is literally true. invokeSetSecret then climbs to the environment property and hands
 * its name to the secrets manager in a coroutine.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentInputFilter
import com.intellij.httpClient.http.request.environment.reference.insideEnv
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonProperty
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents
import kotlinx.coroutines.launch

/**
 * A getter, so a fresh pattern is built on every access; super-parent 2 is the SSLConfiguration
 * property, since the direct parent is its JSON object.
 */
val hasCertificatePattern: PsiElementPattern.Capture<JsonProperty> get() {
    return PlatformPatterns.psiElement(JsonProperty::class.java).withName("hasCertificatePassphrase")
        .inFile(PlatformPatterns.psiFile().withName(*HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES))
        .withSuperParent(2, PlatformPatterns.psiElement(JsonProperty::class.java).withName("SSLConfiguration"))
        .insideEnv(4)
}

fun isSetSecretAvailable(element: PsiElement): Boolean {
    // Strict lookup starts above the element itself; a missing property, a non-boolean value or
    // false all yield false.
    val parentOfType = PsiTreeUtil.getParentOfType(element, JsonProperty::class.java, true)
        ?.takeIf { it.name == "hasCertificatePassphrase" }
    val hasPassphrase = (parentOfType?.value as? JsonBooleanLiteral)?.value
    return hasPassphrase == true
}

fun invokeSetSecret(element: PsiElement?) {
    if (element == null) return
    // hasCertificatePassphrase -> SSLConfiguration -> env
    val envName = element.parents(true)
        .filterIsInstance<JsonProperty>()
        .drop(2)
        .firstOrNull()
        ?.name ?: return
    val project = element.project
    // Scratch-root membership is read here, before the launch, and passed to setSecret as a flag.
    val isIntellijHttpFile = ScratchRootType.getInstance().containsFile(element.containingFile.virtualFile)
    // The secret is stored asynchronously, so this function returns before setSecret finishes.
    HttpClientCoroutinesService.scope(project).launch {
        HttpRequestEnvironmentSecretsManager.getInstance(project).setSecret(
            envName,
            "SSLCertificate.passphrase",
            RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"),
            isIntellijHttpFile
        )
    }
}
