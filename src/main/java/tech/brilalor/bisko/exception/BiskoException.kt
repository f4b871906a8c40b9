/*
 * Exception subclass that carries only a message string, without any cause.
 */
package tech.brilalor.bisko.exception

class BiskoException(message: String) : Exception(message)
