/* Stand-in for the platform's OTD run-time API (otd.runtime.OtdMeta): the type of the meta
   information a generated OTD carries. */
package com.cyvonor.otd.runtime;

public interface OtdMeta {
}
