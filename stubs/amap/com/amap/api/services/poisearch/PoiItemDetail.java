// Stand-in for part of the maps SDK (search): the details of a place, which this stand-in never looks up.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
