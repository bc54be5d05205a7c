/* Stand-in for the platform's OTD forest: the flowers (methods) of a branch, by Java name. */
package com.cyvonor.otd.forest;

import java.util.LinkedHashMap;

public class OtdFlowerMap extends LinkedHashMap<String, OtdFlower> {
}
