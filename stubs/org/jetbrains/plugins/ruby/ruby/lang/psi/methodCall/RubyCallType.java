// Stand-in for the Ruby plug-in's RubyCallType: what kind of call a Ruby method call is (attr_*, require, ...).
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

public interface RubyCallType {
}
