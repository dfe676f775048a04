// Stand-in for the AMap SDK's com.amap.api.services.geocoder.GeocodeAddress (type only: the app
// never asks for a forward geocode).
package com.amap.api.services.geocoder;

public class GeocodeAddress {
}
