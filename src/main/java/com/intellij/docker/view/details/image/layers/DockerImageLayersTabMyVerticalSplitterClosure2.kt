/*
 * Creates a vertical one-pixel splitter that gives its first component 60 percent of the space.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.ui.OnePixelSplitter

internal object DockerImageLayersTabMyVerticalSplitterClosure2 : () -> OnePixelSplitter {
  override fun invoke(): OnePixelSplitter {
    return OnePixelSplitter(true, 0.6f)
  }
}
