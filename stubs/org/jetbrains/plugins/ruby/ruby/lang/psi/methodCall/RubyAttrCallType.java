// Stand-in for the Ruby plug-in's RubyAttrCallType: the call type of attr_reader, attr_writer and attr_accessor.
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

public interface RubyAttrCallType extends RubyCallType {
}
