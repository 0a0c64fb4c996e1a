package com.intellij.lang.typescript.compiler.languageService.codeFixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCodeFixesCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCodeFixesRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCodeFixesResponse;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The service's code fixes for one error: asked of tsserver ("getCodeFixes" over the error's range
 * and code) through the file's command cache, so an unchanged file is asked once.
 */
public class TypeScriptLanguageServiceFixSet {
  private static final long FIXES_TIMEOUT_MILLIS = 5000;
  private static final long FIXES_QUOTA_MILLIS = 20;

  private final @NotNull Project myProject;
  private final @NotNull JSLanguageServiceFileCommandCache myCache;
  private final @NotNull VirtualFile myFile;
  private final @NotNull TypeScriptLanguageServiceAnnotationResult myError;
  private final @Nullable String myProjectFileName;

  /**
   * @param projectFileName the config sent with the request when the file is not under a standard tsconfig.json
   */
  public TypeScriptLanguageServiceFixSet(@NotNull Project project,
                                         @NotNull JSLanguageServiceFileCommandCache cache,
                                         @NotNull VirtualFile file,
                                         @NotNull TypeScriptLanguageServiceAnnotationResult error,
                                         @Nullable String projectFileName) {
    myProject = project;
    myCache = cache;
    myFile = file;
    myError = error;
    myProjectFileName = projectFileName;
  }

  /**
   * One fix a code fix of the service, in the service's order; none when the service does not answer in time.
   */
  public @NotNull List<IntentionAction> getFixes() {
    TypeScriptGetCodeFixesRequestArgs args = new TypeScriptGetCodeFixesRequestArgs();
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(myFile));
    args.projectFileName = LocalFilePath.create(myProjectFileName);
    // the error's positions count from 0, the service's from 1
    args.startLine = myError.getLine() + 1;
    args.startOffset = myError.getColumn() + 1;
    args.endLine = myError.getEndLine() + 1;
    args.endOffset = myError.getEndColumn() + 1;
    args.errorCodes = new int[]{myError.getErrorCode()};
    CompletableFuture<TypeScriptCodeFixesResponse> future =
      myCache.execute(myFile, new TypeScriptGetCodeFixesCommand(args),
                      (object, answer) -> JSLanguageServiceQueue.GSON.fromJson(answer.getElement(), TypeScriptCodeFixesResponse.class));
    TypeScriptCodeFixesResponse response = JSLanguageServiceUtil.awaitFuture(future, FIXES_TIMEOUT_MILLIS, FIXES_QUOTA_MILLIS, null);
    List<IntentionAction> fixes = new ArrayList<>();
    if (response == null || response.body == null) return fixes;
    for (TypeScriptCodeFixesResponse.CodeFixAction action : response.body) {
      if (action.description != null && action.changes != null) {
        fixes.add(new TypeScriptLanguageServiceFix(myProject, action));
      }
    }
    return fixes;
  }
}
