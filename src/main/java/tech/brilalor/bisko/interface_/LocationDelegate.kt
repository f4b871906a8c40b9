/*
 * Implementers get one callback carrying a GeoLocationModel that may be null.
 */
package tech.brilalor.bisko.interface_

import tech.brilalor.bisko.model.GeoLocationModel

interface LocationDelegate {
    fun onLocationCompleted(geoLocationModel: GeoLocationModel?)
}
