// Stand-in for the Django plug-in's DjangoFacet: Django support configured on a module; the stand-in host configures no facets.
package com.jetbrains.django.facet;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

public final class DjangoFacet {
  private DjangoFacet() {
  }

  public static boolean isPresent(@NotNull Module module) {
    return false;
  }
}
