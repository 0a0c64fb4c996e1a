// Stand-in for the host platform's ModalityState: there are no modal dialogs here, so every state is the non-modal one.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;

public class ModalityState {
  public static final @NotNull ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");

  private final String myName;

  protected ModalityState(String name) {
    myName = name;
  }

  public static @NotNull ModalityState any() {
    return ANY;
  }

  public static @NotNull ModalityState nonModal() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState current() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static @NotNull ModalityState stateForComponent(@NotNull Component component) {
    return NON_MODAL;
  }

  /**
   * Always false here, where the platform compares the modal dialogs each state has open.
   */
  public boolean dominates(@NotNull ModalityState anotherState) {
    return false;
  }

  @Override
  public String toString() {
    return myName;
  }
}
