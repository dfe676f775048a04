// Stand-in for the AMap SDK's com.amap.api.services.geocoder.GeocodeResult.
package com.amap.api.services.geocoder;

import java.util.Collections;
import java.util.List;

/** Type only: the app never asks for a forward geocode, so none is made. */
public class GeocodeResult {
    public List<GeocodeAddress> getGeocodeAddressList() {
        return Collections.emptyList();
    }
}
