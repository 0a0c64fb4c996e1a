package com.intellij.httpClient.http.request.environment.reference

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement

/**
 * The element's ancestor [level] steps up is an environment: a property of the environment file's top-level object.
 */
fun <T : PsiElement> PsiElementPattern.Capture<T>.insideEnv(level: Int): PsiElementPattern.Capture<T> =
  withSuperParent(level, PlatformPatterns.psiElement(JsonProperty::class.java).withSuperParent(2, JsonFile::class.java))
