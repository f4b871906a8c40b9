/*
 * Immutable holder for application identity and version strings, each defaulting to empty.
 */
package tech.brilalor.bisko.model

class ApplicationModel(
    val Id: String = "",
    val DisplayVersion: String = "",
    val InstallSource: String = "",
    val InstallationUuid: String = "",
    val Version: String = ""
)
