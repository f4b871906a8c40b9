/*
 * Callback through which a finished location lookup reports its result.
 */
package com.brilalor.bisko_sdk.interface_

import tech.brilalor.bisko.model.GeoLocationModel

interface LocationDelegate {
    /**
     * A null model means no location was found; Bisko then keeps its earlier stored location.
     */
    fun onLocationCompleted(geoLocationModel: GeoLocationModel?)
}
