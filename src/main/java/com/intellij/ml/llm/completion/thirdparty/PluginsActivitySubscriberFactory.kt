/*
 * Base for a companion that registers one listener for both plugin enable-state and
 * install/uninstall events, at most once per factory instance.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.ide.plugins.DynamicPluginEnabler
import com.intellij.ide.plugins.PluginEnableStateChangedListener
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginStateListener
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("UnstableApiUsage")
abstract class PluginsActivitySubscriberFactory<T> where T: PluginStateListener, T: PluginEnableStateChangedListener {
    protected abstract fun createSubscriber(): T

    private val isSubscribed = AtomicBoolean(false)

    fun subscribe() {
        // getAndSet makes the check-and-mark atomic, so concurrent callers create and register
        // only one subscriber. Later calls do nothing.
        if (!isSubscribed.getAndSet(true)) {
            val subscriber = createSubscriber()
            DynamicPluginEnabler.addPluginStateChangedListener(subscriber)
            PluginInstaller.addStateListener(subscriber)
        }
    }
}
