package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers of a language service to commands about one file (e.g. the code fixes for an error),
 * kept while the file's text stays as it was: an equal command about an unchanged file gets the
 * answer already asked for.
 */
public class JSLanguageServiceFileCommandCache {
  private final @NotNull JSLanguageServiceBase myService;
  private final Map<String, CompletableFuture<?>> myAnswers = new HashMap<>();
  private @Nullable String myFile;
  private long myStamp;

  public JSLanguageServiceFileCommandCache(@NotNull JSLanguageServiceBase service) {
    myService = service;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> @Nullable CompletableFuture<T> execute(@NotNull VirtualFile file,
                                                                 @NotNull JSLanguageServiceSimpleCommand command,
                                                                 @NotNull JSLanguageServiceCommandProcessor<T> processor) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    long stamp = document != null ? document.getModificationStamp() : file.getModificationStamp();
    if (!file.getPath().equals(myFile) || stamp != myStamp) {
      myAnswers.clear();
      myFile = file.getPath();
      myStamp = stamp;
    }
    String key = command.getCommand() + ":" + JSLanguageServiceQueue.GSON.toJson(command.toSerializableObject());
    CompletableFuture<?> answer = myAnswers.get(key);
    if (answer == null || answer.isCompletedExceptionally()) {
      answer = myService.sendCommand(command, processor);
      if (answer == null) return null;
      myAnswers.put(key, answer);
    }
    return (CompletableFuture<T>)answer;
  }
}
