/*
 * Same single url field as LowResolution, inherited unchanged; only the type differs.
 */
package br.com.draririx.bo.instagram;

public class StandardResolution extends LowResolution {
}
