// Stand-in for the Services view's SimpleServiceViewDescriptor: a node shown by a fixed name and icon.
package com.intellij.execution.services;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class SimpleServiceViewDescriptor implements ServiceViewDescriptor {
  private final ItemPresentation myPresentation;
  private final String myId;

  public SimpleServiceViewDescriptor(@NotNull String name, @Nullable Icon icon) {
    this(name, icon, null);
  }

  public SimpleServiceViewDescriptor(@NotNull String name, @Nullable Icon icon, @Nullable String id) {
    myPresentation = new PresentationData(name, null, icon, null);
    myId = id;
  }

  @Override
  public @NotNull ItemPresentation getPresentation() {
    return myPresentation;
  }

  @Override
  public @Nullable String getId() {
    return myId;
  }
}
