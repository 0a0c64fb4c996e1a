package com.intellij.httpClient.http.request.environment

import com.intellij.psi.PsiElement

/**
 * A value read from an environment file and the element it was read from, for error positions.
 */
internal data class PsiData<T>(val data: T, val psi: PsiElement)
