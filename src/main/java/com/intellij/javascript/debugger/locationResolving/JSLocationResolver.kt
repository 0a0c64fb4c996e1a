/*
 * Hands a debug session its preloaded source map list and its file-to-URL mappings. Both are
 * cached on the session's run profile when it is a UserDataHolder, so sessions from one profile
 * share them. Each cached value depends on PsiModificationTracker.MODIFICATION_COUNT, so any PSI
 * change makes the next call build a fresh object. dropCache clears both entries at once.
 */
package com.intellij.javascript.debugger.locationResolving

import com.intellij.execution.configurations.RunProfile
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.xdebugger.XDebugSession

class JSLocationResolver {
  companion object {
    /**
     * The resolver is an application-level service, so one instance serves every project and
     * session.
     */
    fun getInstance(): JSLocationResolver {
      return ApplicationManager.getApplication().getService(JSLocationResolver::class.java)
    }

    /**
     * The two keys keep the source map list and the file mappings in separate cache slots on the
     * same run profile.
     */
    private val PRELOADED_SOURCE_MAP_LIST_KEY = Key.create<CachedValue<PreloadedSourceMapList>>("js.preloaded.source.map.list")
    private val FILE_URL_MAPPINGS_KEY = Key.create<CachedValue<JSFileUrlMappings>>("js.file.url.mappings")
  }

  fun getPreloadedSourceMapList(debugProcess: JavaScriptDebugProcess<*>): PreloadedSourceMapList {
    val runProfile = debugProcess.session.runProfile
    return if (runProfile is UserDataHolder) {
      CachedValuesManager.getManager(debugProcess.session.project).getCachedValue(runProfile, PRELOADED_SOURCE_MAP_LIST_KEY, {
        CachedValueProvider.Result(PreloadedSourceMapList(), PsiModificationTracker.MODIFICATION_COUNT)
      }, false)
    }
    else {
      // Without a UserDataHolder there is no cache: a new list is created every time.
      PreloadedSourceMapList()
    }
  }

  fun getFileMappings(session: XDebugSession): JSFileUrlMappings {
    val runProfile = session.runProfile
    return if (runProfile is UserDataHolder) {
      CachedValuesManager.getManager(session.project).getCachedValue(runProfile, FILE_URL_MAPPINGS_KEY, {
        CachedValueProvider.Result(JSFileUrlMappings(), PsiModificationTracker.MODIFICATION_COUNT)
      }, false)
    }
    else {
      // Without a UserDataHolder there is no cache: new mappings are created every time.
      JSFileUrlMappings()
    }
  }

  /**
   * A profile that is not a UserDataHolder never had anything cached, so there is nothing to
   * clear.
   */
  fun dropCache(runProfile: RunProfile) {
    if (runProfile is UserDataHolder) {
      runProfile.putUserData(PRELOADED_SOURCE_MAP_LIST_KEY, null)
      runProfile.putUserData(FILE_URL_MAPPINGS_KEY, null)
    }
  }
}
