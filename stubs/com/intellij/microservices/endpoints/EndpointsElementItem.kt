// Stand-in for the microservices plug-in's EndpointsElementItem: one endpoint of a provider's group in the Endpoints view.
package com.intellij.microservices.endpoints

class EndpointsElementItem<Group : Any, Endpoint : Any>(
  val provider: EndpointsProvider<Group, Endpoint>,
  val group: Group,
  val endpoint: Endpoint,
) : EndpointsListItem
