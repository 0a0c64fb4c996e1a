// Stand-in for the host platform's RegistryValue: one registry key, read through Registry; a value set here wins over the declared default until the run ends. A value of the form "[a|b*|c]" lists options, the starred one selected.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RegistryValue {
  private final String myKey;
  private volatile @Nullable String mySetValue;
  private final List<RegistryValueListener> myListeners = new CopyOnWriteArrayList<>();

  RegistryValue(@NotNull String key) {
    myKey = key;
  }

  public @NotNull String getKey() {
    return myKey;
  }

  @Nullable String getSetValue() {
    return mySetValue;
  }

  public @NotNull String asString() {
    return Registry.stringValue(myKey);
  }

  public boolean asBoolean() {
    return Boolean.parseBoolean(asString().trim());
  }

  public int asInteger() {
    return Integer.parseInt(asString().trim());
  }

  public @Nullable String getSelectedOption() {
    String value = asString().trim();
    if (!value.startsWith("[") || !value.endsWith("]")) return value;
    for (String option : value.substring(1, value.length() - 1).split("\\|")) {
      if (option.endsWith("*")) return option.substring(0, option.length() - 1);
    }
    return null;
  }

  public boolean isOptionEnabled(@NotNull String option) {
    return option.equals(getSelectedOption());
  }

  public void setValue(boolean value) {
    setValue(Boolean.toString(value));
  }

  public void setValue(int value) {
    setValue(Integer.toString(value));
  }

  public void setValue(@NotNull String value) {
    mySetValue = value;
    for (RegistryValueListener listener : myListeners) {
      listener.afterValueChanged(this);
    }
    com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus().syncPublisher(RegistryManager.TOPIC).afterValueChanged(this);
  }

  public void addListener(@NotNull RegistryValueListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override
  public String toString() {
    return myKey + "=" + asString();
  }
}
