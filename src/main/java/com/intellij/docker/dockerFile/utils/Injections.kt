package com.intellij.docker.dockerFile.utils

import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost

/**
 * The language id of shell scripts, which the shell plug-in injects into RUN, CMD and ENTRYPOINT commands.
 */
private const val SHELL_LANGUAGE_ID = "Shell Script"

/**
 * True for an element of shell script code (injected into a Dockerfile or not).
 */
fun isShellElement(psi: PsiElement): Boolean = psi.language.id == SHELL_LANGUAGE_ID

/**
 * The Dockerfile element that this injected fragment lives in; null when the element is not injected.
 */
fun findInjectionHost(psi: PsiElement): PsiLanguageInjectionHost? = InjectedLanguageManager.getInstance(psi.project).getInjectionHost(psi)

/**
 * True when the element is injected into a Dockerfile.
 */
fun PsiElement.isInjectedToDockerFile(): Boolean = findInjectionHost(this)?.containingFile is DockerPsiFile

/**
 * The Dockerfile that holds the element, whose children are the file's commands; null outside a Dockerfile.
 */
fun PsiElement.findRoot(): DockerPsiFile? = containingFile as? DockerPsiFile
