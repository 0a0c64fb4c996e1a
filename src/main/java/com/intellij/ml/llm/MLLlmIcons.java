/*
 * Holds the assistant's icons as constants, each loaded through one helper from a path resolved
 * against this class. The nested groups are separate classes, so their icons load only when one of
 * them is first used.
 */
package com.intellij.ml.llm;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * Icons of the assistant, loaded once when the class initializes.
 */
public final class MLLlmIcons {
  public static final @NotNull Icon AiAssistant = load("icons/aiAssistant.svg");
  public static final @NotNull Icon AiAssistantColored = load("icons/aiAssistantColored.svg");
  public static final @NotNull Icon AiAssistantDisabled = load("icons/aiAssistantDisabled.svg");
  public static final @NotNull Icon Bookmarks = load("icons/bookmarks.svg");

  /**
   * Loaded on the first access to this group, not with the outer class.
   */
  public static final class Chat {
    public static final @NotNull Icon Send = load("icons/chat/send.svg");
  }

  public static final class Login {
    public static final @NotNull Icon FeatureAnswer = load("icons/login/featureAnswer.svg");
    public static final @NotNull Icon FeatureCodeBlock = load("icons/login/featureCodeBlock.svg");
    public static final @NotNull Icon FeatureComment = load("icons/login/featureComment.svg");
    public static final @NotNull Icon FeatureContext = load("icons/login/featureContext.svg");
    public static final @NotNull Icon FeatureDocs = load("icons/login/featureDocs.svg");
  }

  private static @NotNull Icon load(@NotNull String path) {
    // The class given anchors the relative path, so the icons are looked up among this class's
    // resources.
    return IconLoader.getIcon(path, MLLlmIcons.class);
  }
}
