/*
 * Data class holding latitude and longitude as strings, both defaulting to empty.
 */
package tech.brilalor.bisko.model

data class GeoLocationModel(val Latitude: String = "", val Longitude: String = "")
