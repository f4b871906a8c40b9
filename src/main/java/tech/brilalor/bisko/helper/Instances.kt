/*
 * Holds two string key constants in a companion object, so callers read them without an instance.
 */
package tech.brilalor.bisko.helper

class Instances {
    companion object{
        const val REFERER_KEY = "referer_key"
        const val LOCATION_KEY = "location_key"
    }
}
