/*
 * Marker type shared by the Foursquare entity classes, making each of them Serializable.
 */
package fi.jalbevia.foursquare.api;

import java.io.Serializable;

public interface FoursquareEntity extends Serializable {
}
