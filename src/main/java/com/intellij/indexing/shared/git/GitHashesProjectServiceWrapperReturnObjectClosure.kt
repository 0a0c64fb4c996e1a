package com.intellij.indexing.shared.git

/**
 * Applies a prepared change to the wrapper's blob set after the VFS change, or at once when called directly.
 */
internal class GitHashesProjectServiceWrapperReturnObjectClosure(private val action: () -> Unit) : GitHashesProjectServiceWrapper.ChangeApplier {
  override fun afterVfsChange() = action()

  override fun applyNow() = action()
}
