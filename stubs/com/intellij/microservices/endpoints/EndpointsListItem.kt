// Stand-in for the microservices plug-in's EndpointsListItem: an item of the Endpoints view's list (an endpoint or a module).
package com.intellij.microservices.endpoints

interface EndpointsListItem
