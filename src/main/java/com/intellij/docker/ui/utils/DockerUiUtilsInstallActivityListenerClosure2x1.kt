/*
 * Suspend predicate that returns true until the held disposable is disposed, ignoring its
 * argument.
 */
package com.intellij.docker.ui.utils

import com.intellij.openapi.util.CheckedDisposable

class DockerUiUtilsInstallActivityListenerClosure2x1(private val disposable: CheckedDisposable) : suspend (Unit) -> Boolean {

  override suspend fun invoke(unit: Unit): Boolean = !disposable.isDisposed

}
