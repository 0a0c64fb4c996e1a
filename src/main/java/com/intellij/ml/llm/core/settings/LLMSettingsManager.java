/*
 * Holds the assistant's application-wide switches and the tool window font scale in one mutable
 * state object, which the platform saves under the "LLMSettings" name in llm.settings.xml. The
 * platform reads getState when saving and passes a deserialized object to loadState, which swaps
 * in that object instead of copying its fields. Setters only write a field and publish nothing, so
 * a caller that wants subscribers told calls fireSettingsChanged itself after its changes. The
 * three per-place commit summary getters also require the common commit summary switch.
 */
package com.intellij.ml.llm.core.settings;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import org.jetbrains.annotations.NotNull;

/**
 * The application-wide settings of the assistant. The commit summary features run only while their
 * common switch ({@link #isGenerateCommitSummaryEnabled()}) is on as well.
 */
@Service(Service.Level.APP)
@State(name = "LLMSettings", storages = @Storage("llm.settings.xml"))
public final class LLMSettingsManager implements PersistentStateComponent<LLMSettingsManager.SettingsState> {
  /**
   * The public fields are what the platform serializes. The initializers are the values used
   * before any state is loaded; for example, the common commit summary switch starts on while its
   * three per-place options start off.
   */
  public static final class SettingsState {
    public boolean inlineCompletionEnabled = true;
    public boolean nameSuggestionsEnabled = true;
    public boolean pasteConvertEnabled = true;
    public boolean smartChatEnabled = true;
    public boolean dataSharingEnabled = false;
    public boolean generateCommitSummaryEnabled = true;
    public boolean updateGenerateCommitSummaryEnabled = false;
    public boolean fileGenerateCommitSummaryEnabled = false;
    public boolean selectionGenerateCommitSummaryEnabled = false;
    public float toolwindowFontScale = 1f;
  }

  /**
   * loadState replaces this reference wholesale, so a reference taken to the earlier object no
   * longer reflects the settings after a load.
   */
  private SettingsState myState = new SettingsState();

  public static @NotNull LLMSettingsManager getInstance() {
    return ApplicationManager.getApplication().getService(LLMSettingsManager.class);
  }

  /**
   * Tells the subscribers of {@link LLMSettingsListener#TOPIC} on the calling thread.
   */
  public static void fireSettingsChanged() {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(LLMSettingsListener.Companion.getTOPIC()).settingsChanged();
  }

  @Override
  public @NotNull SettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull SettingsState state) {
    myState = state;
  }

  public boolean isInlineCompletionEnabled() {
    return myState.inlineCompletionEnabled;
  }

  public void setInlineCompletionEnabled(boolean value) {
    myState.inlineCompletionEnabled = value;
  }

  public boolean isNameSuggestionsEnabled() {
    return myState.nameSuggestionsEnabled;
  }

  public void setNameSuggestionsEnabled(boolean value) {
    myState.nameSuggestionsEnabled = value;
  }

  public boolean isPasteConvertEnabled() {
    return myState.pasteConvertEnabled;
  }

  public void setPasteConvertEnabled(boolean value) {
    myState.pasteConvertEnabled = value;
  }

  public boolean isSmartChatEnabled() {
    return myState.smartChatEnabled;
  }

  public void setSmartChatEnabled(boolean value) {
    myState.smartChatEnabled = value;
  }

  public boolean isDataSharingEnabled() {
    return myState.dataSharingEnabled;
  }

  public void setDataSharingEnabled(boolean value) {
    myState.dataSharingEnabled = value;
  }

  public boolean isGenerateCommitSummaryEnabled() {
    return myState.generateCommitSummaryEnabled;
  }

  public void setGenerateCommitSummaryEnabled(boolean value) {
    myState.generateCommitSummaryEnabled = value;
  }

  public boolean isUpdateGenerateCommitSummaryEnabled() {
    // The per-place value is ANDed with the common switch. With the common switch off and this
    // option stored as true, the getter returns false. The stored true is kept, so turning the
    // common switch back on restores the per-place choice.
    return myState.generateCommitSummaryEnabled && myState.updateGenerateCommitSummaryEnabled;
  }

  public void setUpdateGenerateCommitSummaryEnabled(boolean value) {
    myState.updateGenerateCommitSummaryEnabled = value;
  }

  public boolean isFileGenerateCommitSummaryEnabled() {
    // Gated by the common switch in the same way as the update option.
    return myState.generateCommitSummaryEnabled && myState.fileGenerateCommitSummaryEnabled;
  }

  public void setFileGenerateCommitSummaryEnabled(boolean value) {
    myState.fileGenerateCommitSummaryEnabled = value;
  }

  public boolean isSelectionGenerateCommitSummaryEnabled() {
    // Gated by the common switch in the same way as the update option.
    return myState.generateCommitSummaryEnabled && myState.selectionGenerateCommitSummaryEnabled;
  }

  public void setSelectionGenerateCommitSummaryEnabled(boolean value) {
    myState.selectionGenerateCommitSummaryEnabled = value;
  }

  public float getToolwindowFontScale() {
    return myState.toolwindowFontScale;
  }

  /**
   * The value is stored as given, with no range check. It starts at 1 before any state is loaded.
   */
  public void setToolwindowFontScale(float value) {
    myState.toolwindowFontScale = value;
  }
}
