/* Stand-in for the platform's OTD forest: an ordered list of woods. */
package com.cyvonor.otd.forest;

import java.util.ArrayList;

public class OtdWoodList extends ArrayList<OtdWood> {

    public OtdWood getOtdWood(int index) { return get(index); }
}
