/*
 * Pairs a required integer property id with an optional SDK version string.
 */
package tech.brilalor.bisko.model

class BiskoModel(val PropertyId: Int, val SdkVersion: String = "")
