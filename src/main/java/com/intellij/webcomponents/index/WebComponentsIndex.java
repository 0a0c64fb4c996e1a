package com.intellij.webcomponents.index;

import com.intellij.openapi.project.Project;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the custom elements declared in the project's HTML files (by element,
 * polymer-element and dom-module tags, see WebComponentsUtil.processElementTags).
 */
public final class WebComponentsIndex {
  public static final ID<String, Void> WEB_COMPONENTS_INDEX = ID.create("WebComponentsIndex");

  private WebComponentsIndex() {}

  public static @NotNull Collection<String> getNames(@NotNull Project project) {
    return FileBasedIndex.getInstance().getAllKeys(WEB_COMPONENTS_INDEX, project);
  }
}
