/*
 * Creates a one-pixel splitter that lays out its two components side by side, giving the first one
 * 60% of the space.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.ui.OnePixelSplitter

internal fun createHorizontalSplitter(): OnePixelSplitter {
  return OnePixelSplitter(false, 0.6f)
}
