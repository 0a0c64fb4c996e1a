// Stand-in for the host platform's Presentation: an action's text, description, icon and enabled/visible state.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class Presentation implements Cloneable {
  /** The text supplier meaning "no text". */
  public static final @NotNull java.util.function.Supplier<String> NULL_STRING = () -> null;
  public static final @NotNull String PROP_VALUE = "value";
  public static final @NotNull String PROP_VISIBLE = "visible";
  public static final @NotNull String PROP_ENABLED = "enabled";
  private final java.beans.PropertyChangeSupport myChangeSupport = new java.beans.PropertyChangeSupport(this);
  private Supplier<String> myText = () -> null;
  private Supplier<String> myDescription = () -> null;
  private Icon myIcon;
  private Icon myDisabledIcon;
  private Icon mySelectedIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private boolean myPopupGroup;
  private boolean myPerformGroup;
  private Map<Object, Object> myClientProperties = new HashMap<>();

  public Presentation() {
  }

  public Presentation(@Nullable String text) {
    setText(text);
  }

  public static @NotNull Presentation newTemplatePresentation() {
    return new Presentation();
  }

  public String getText() {
    return myText.get();
  }

  /**
   * The flag is ignored, and any mnemonic marker stays in the returned text.
   */
  public @Nullable String getText(boolean withMnemonic) {
    return getText();
  }

  public @Nullable String getTextWithMnemonic() {
    return getText();
  }

  /**
   * Keeps the text exactly as given and fires no event, while the platform's Presentation removes
   * a mnemonic marker and notifies listeners of the text change.
   */
  public void setText(@Nullable String text) {
    myText = () -> text;
  }

  public void setText(@Nullable String text, boolean mayContainMnemonic) {
    setText(text);
  }

  public void setText(@NotNull Supplier<String> text) {
    myText = text;
  }

  public void setTextWithMnemonic(@NotNull Supplier<String> text) {
    myText = text;
  }

  public @Nullable String getDescription() {
    return myDescription.get();
  }

  public void setDescription(@Nullable String description) {
    myDescription = () -> description;
  }

  public void setDescription(@NotNull Supplier<String> description) {
    myDescription = description;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }

  public void setIcon(@Nullable Icon icon) {
    myIcon = icon;
  }

  /**
   * Calls the supplier at once, while the platform's Presentation keeps it and asks it only when
   * the icon is needed.
   */
  public void setIconSupplier(@Nullable Supplier<? extends Icon> icon) {
    myIcon = icon == null ? null : icon.get();
  }

  public @Nullable Icon getDisabledIcon() {
    return myDisabledIcon;
  }

  public void setDisabledIcon(@Nullable Icon icon) {
    myDisabledIcon = icon;
  }

  public @Nullable Icon getSelectedIcon() {
    return mySelectedIcon;
  }

  public void setSelectedIcon(@Nullable Icon icon) {
    mySelectedIcon = icon;
  }

  /**
   * Ignored here, as are setMultiChoice, setHideGroupIfEmpty and setDisableGroupIfEmpty, all of
   * which the platform's Presentation stores.
   */
  public void setHoveredIcon(@Nullable Icon icon) {
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = myEnabled;
    myEnabled = enabled;
    myChangeSupport.firePropertyChange(PROP_ENABLED, old, enabled);
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    boolean old = myVisible;
    myVisible = visible;
    myChangeSupport.firePropertyChange(PROP_VISIBLE, old, visible);
  }

  public boolean isEnabledAndVisible() {
    return myEnabled && myVisible;
  }

  public void setEnabledAndVisible(boolean enabled) {
    setEnabled(enabled);
    setVisible(enabled);
  }

  /** Hears later changes of the enabled and visible state. */
  public void addPropertyChangeListener(@NotNull java.beans.PropertyChangeListener listener) {
    myChangeSupport.addPropertyChangeListener(listener);
  }

  public boolean isPopupGroup() {
    return myPopupGroup;
  }

  public void setPopupGroup(boolean popup) {
    myPopupGroup = popup;
  }

  public boolean isPerformGroup() {
    return myPerformGroup;
  }

  public void setPerformGroup(boolean performing) {
    myPerformGroup = performing;
  }

  public void setMultiChoice(boolean b) {
  }

  public void setHideGroupIfEmpty(boolean hide) {
  }

  public void setDisableGroupIfEmpty(boolean disable) {
  }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T getClientProperty(@NotNull Key<T> key) {
    return (T)myClientProperties.get(key);
  }

  public <T> void putClientProperty(@NotNull Key<T> key, @Nullable T value) {
    myClientProperties.put(key, value);
  }

  public @Nullable Object getClientProperty(@NotNull String key) {
    return myClientProperties.get(key);
  }

  public void putClientProperty(@NotNull String key, @Nullable Object value) {
    myClientProperties.put(key, value);
  }

  /** Copies the presentation; the custom component showing it, if any, repaints. */
  public void copyFrom(@NotNull Presentation presentation, @Nullable java.awt.Component customComponent) {
    copyFrom(presentation);
    if (customComponent != null) customComponent.repaint();
  }

  /**
   * Copies without firing property change events, while the platform's copyFrom fires one for each
   * value that changes.
   */
  public void copyFrom(@NotNull Presentation presentation) {
    myText = presentation.myText;
    myDescription = presentation.myDescription;
    myIcon = presentation.myIcon;
    myDisabledIcon = presentation.myDisabledIcon;
    mySelectedIcon = presentation.mySelectedIcon;
    myEnabled = presentation.myEnabled;
    myVisible = presentation.myVisible;
    myPopupGroup = presentation.myPopupGroup;
    myPerformGroup = presentation.myPerformGroup;
    myClientProperties = new HashMap<>(presentation.myClientProperties);
  }

  @Override
  public @NotNull Presentation clone() {
    Presentation copy = new Presentation();
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public String toString() {
    return getText() + " (" + getDescription() + ")";
  }
}
