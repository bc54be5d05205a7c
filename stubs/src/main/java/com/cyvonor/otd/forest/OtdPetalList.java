/* Stand-in for the platform's OTD forest: the ordered parameters of a flower. */
package com.cyvonor.otd.forest;

import java.util.ArrayList;

public class OtdPetalList extends ArrayList<OtdPetal> {
}
