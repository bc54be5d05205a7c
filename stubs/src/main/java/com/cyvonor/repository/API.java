/* Stand-in for the platform repository's API marker: a service the repository gives by id (getAPI). */
package com.cyvonor.repository;

public interface API {
}
