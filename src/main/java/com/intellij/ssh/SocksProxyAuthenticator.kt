/*
 * Answers java.net authentication requests with one fixed user and password, but only for a SOCKS
 * authentication prompt coming from the configured proxy; every other request gets null, so these
 * credentials reach no other site.
 */
package com.intellij.ssh

import com.intellij.util.proxy.NonStaticAuthenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy

/**
 * Supplies username and password for proxy authentication.
 */
internal class SocksProxyAuthenticator(val user: String?, val password: String, val proxy: Proxy)
  : NonStaticAuthenticator() {

  fun checkRequestor(): Boolean {
    // The prompt must equal "SOCKS authentication" exactly; any other prompt returns false.
    if (super.requestingPrompt == "SOCKS authentication") {
      val proxyHostname: String = (this.proxy.address() as InetSocketAddress).address.hostName
      val proxyIP = (this.proxy.address() as InetSocketAddress).address.hostAddress
      val proxyPort = (this.proxy.address() as InetSocketAddress).port
      val requestorHostname = super.getRequestingSite().hostName
      val requestorIP = super.getRequestingSite().hostAddress
      val requestorPort = super.getRequestingPort()

      return (proxyHostname == requestorHostname || proxyIP == requestorIP) && proxyPort == requestorPort
    }
    return false
  }

  override fun getPasswordAuthentication(): PasswordAuthentication? {
    return if (this.checkRequestor()) {
      return PasswordAuthentication(this.user, this.password.toCharArray())
    } else {
      null
    }
  }
}
