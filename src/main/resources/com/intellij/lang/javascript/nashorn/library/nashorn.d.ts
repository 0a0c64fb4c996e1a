// Globals of the Nashorn JavaScript engine (jjs and javax.script), as scripts see them.

interface JavaClassStatics {
  new (...args: any[]): any;
  class: any;
  [member: string]: any;
}

interface JavaPackage {
  [name: string]: JavaPackage & JavaClassStatics;
}

declare var Java: {
  /** The class with the given fully qualified name, e.g. Java.type("java.util.ArrayList"). */
  type(className: string): JavaClassStatics;
  /** The fully qualified name of a class returned by Java.type. */
  typeName(type: any): string | undefined;
  /** A JavaScript array with the elements of a Java array or collection. */
  from(javaArrayOrCollection: any): any[];
  /** A Java array (or list) of the given type with the elements of a script array. */
  to(scriptArray: any[], type?: string | JavaClassStatics): any;
  /** A subclass of the given Java class or interfaces, with the script object's methods as overrides. */
  extend(...types: any[]): JavaClassStatics;
  /** An object that calls the super-class methods of an adapter object. */
  super(adapterObject: any): any;
  /** The function as a method bound to the target object. */
  synchronized(fn: Function, lock?: any): Function;
  isJavaObject(obj: any): boolean;
  isType(obj: any): boolean;
  isJavaFunction(obj: any): boolean;
  isScriptObject(obj: any): boolean;
  isScriptFunction(obj: any): boolean;
  asJSONCompatible(obj: any): any;
};

declare var Packages: JavaPackage;
declare var java: JavaPackage;
declare var javax: JavaPackage;
declare var javafx: JavaPackage;
declare var com: JavaPackage;
declare var org: JavaPackage;
declare var edu: JavaPackage;
declare var net: JavaPackage;

/** An object whose properties are the classes of the given packages and classes, for use in a "with" statement. */
declare class JavaImporter {
  constructor(...packagesOrClasses: any[]);
  [name: string]: any;
}

declare class JavaAdapter {
  constructor(type: any, implementation: any);
}

/** Prints the arguments, separated by spaces, followed by a line break. */
declare function print(...args: any[]): void;
declare function echo(...args: any[]): void;
/** Loads and runs a script from a file, URL or {name, script} object. */
declare function load(script: string | { name: string; script: string } | any): any;
/** As load, in a new global scope. */
declare function loadWithNewGlobal(script: string | { name: string; script: string } | any, ...args: any[]): any;
declare function exit(code?: number): void;
declare function quit(code?: number): void;
/** A line read from standard input, printing the prompt first. */
declare function readLine(prompt?: string): string;
/** The whole text of a file. */
declare function readFully(file: string | any): string;
/** Runs a command; its output is returned and kept in $OUT, errors in $ERR, exit code in $EXIT. */
declare function $EXEC(command: string, input?: string): string;

declare var arguments: any[];
declare var $ARG: string[];
declare var $ENV: { [name: string]: string };
declare var $OPTIONS: { [name: string]: any };
declare var $OUT: string;
declare var $ERR: string;
declare var $EXIT: number;

declare var __FILE__: string;
declare var __DIR__: string;
declare var __LINE__: number;
