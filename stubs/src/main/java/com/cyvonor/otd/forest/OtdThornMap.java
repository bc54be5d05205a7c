/* Stand-in for the platform's OTD forest: the thorns (exceptions) of a flower, by Java type. */
package com.cyvonor.otd.forest;

import java.util.LinkedHashMap;

public class OtdThornMap extends LinkedHashMap<String, OtdThorn> {
}
