// Stand-in for the Android plug-in's AndroidModel: the build model of an Android facet (its target SDK).
package com.android.tools.idea.model;

import com.android.sdklib.AndroidVersion;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AndroidModel {
  /**
   * The facet's build model, or null when the facet has none yet.
   */
  static @Nullable AndroidModel get(@NotNull AndroidFacet facet) {
    return facet.getModel();
  }

  @Nullable AndroidVersion getTargetSdkVersion();
}
