/* Stand-in for the platform's OTD run-time API (otd.runtime.OtdRoot): the type of a generated OTD's
   root class. */
package com.cyvonor.otd.runtime;

public interface OtdRoot {
}
