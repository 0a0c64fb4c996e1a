// Stand-in for the microservices plug-in's EndpointTypes: the endpoint kinds the endpoints view knows.
package com.intellij.microservices.endpoints

object EndpointTypes {
  @JvmField
  val HTTP_SERVER_TYPE: EndpointType = EndpointType("HTTP-Server")

  @JvmField
  val API_DEFINITION_TYPE: EndpointType = EndpointType("API-Definition")
}
