// Stand-in for the microservices plug-in's FrameworkPresentation: how the endpoints view names a provider's framework.
package com.intellij.microservices.endpoints

import javax.swing.Icon

class FrameworkPresentation(val queryTag: String, val title: String, val icon: Icon?)
