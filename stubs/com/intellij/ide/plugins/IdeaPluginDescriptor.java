// Stand-in for the host platform's IdeaPluginDescriptor: what is known of an IDE plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;

public interface IdeaPluginDescriptor extends PluginDescriptor {
}
