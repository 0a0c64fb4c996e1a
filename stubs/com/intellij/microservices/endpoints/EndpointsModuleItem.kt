// Stand-in for the microservices plug-in's EndpointsModuleItem: a module's node in the Endpoints view.
package com.intellij.microservices.endpoints

import com.intellij.openapi.module.Module

class EndpointsModuleItem(val module: Module?) : EndpointsListItem
