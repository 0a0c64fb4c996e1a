/*
 * Wraps a Navigatable supplier, calls it on first use only, and treats a null result as a target
 * that cannot navigate and whose navigate does nothing.
 */
package com.intellij.docker.runtimes

import com.intellij.pom.Navigatable

class DockerLazyNavigatable(delegate: () -> Navigatable?) : Navigatable {
  private val myDelegate by lazy { delegate() }
  override fun navigate(requestFocus: Boolean) = myDelegate?.navigate(requestFocus) ?: Unit
  override fun canNavigate(): Boolean = myDelegate?.canNavigate() ?: false
  override fun canNavigateToSource(): Boolean = myDelegate?.canNavigateToSource() ?: false
}
