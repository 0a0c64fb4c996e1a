/*
 * Keeps a per-file choice of JavaScript language level id as a project service stored in
 * jsDialects.xml. Values are stored as the ids themselves, and the base class gets the same
 * pusher, created in the constructor, on every request.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.LanguagePerFileMappings;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@State(name = "JSDialectsMappings", storages = @Storage("jsDialects.xml"))
public class JSDialectsMappings extends LanguagePerFileMappings<String> {
  private final JSLanguageLevelPusher myPusherInstance;

  public static JSDialectsMappings getInstance(final Project project) {
    return project.getService(JSDialectsMappings.class);
  }

  public JSDialectsMappings(Project project) {
    super(project);
    myPusherInstance = new JSLanguageLevelPusher();
  }

  @Override
  protected FilePropertyPusher<String> getFilePropertyPusher() {
    return myPusherInstance;
  }

  @Override
  protected String serialize(@NotNull String key) {
    return key;
  }

  @Override
  public @NotNull List<String> getAvailableValues() {
    // Offers ids from getId rather than display labels, so the choices match what serialize
    // writes; levels hidden by getVisibleLevels, such as JS_1_8_5, are not offered.
    return ContainerUtil.map(JSLanguageLevel.getVisibleLevels(), el -> el.getId());
  }
}
