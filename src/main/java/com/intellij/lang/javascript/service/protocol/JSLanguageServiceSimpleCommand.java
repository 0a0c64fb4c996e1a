package com.intellij.lang.javascript.service.protocol;

import org.jetbrains.annotations.NotNull;

/**
 * A command that carries its own arguments: {@link #toSerializableObject()} gives what is sent with it.
 */
public interface JSLanguageServiceSimpleCommand extends JSLanguageServiceCommand {
  @NotNull JSLanguageServiceObject toSerializableObject();
}
