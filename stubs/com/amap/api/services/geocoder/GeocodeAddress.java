// Stand-in for the AMap SDK's com.amap.api.services.geocoder.GeocodeAddress.
package com.amap.api.services.geocoder;

/** Type only: the app never asks for a forward geocode. */
public class GeocodeAddress {
}
