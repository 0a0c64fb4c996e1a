package com.intellij.docker.view.details.image.layers

import com.intellij.ui.OnePixelSplitter

internal object DockerImageLayersTabMyHorizontalSplitterClosure2 : () -> OnePixelSplitter {
  override fun invoke(): OnePixelSplitter {
    // False puts the panes side by side: the layers on the left, the files tree on the right.
    return OnePixelSplitter(false, 0.5f)
  }
}
