/*
 * Same fields as the main Instagram Datum, inherited unchanged, for next-page items.
 */
package br.com.draririx.bo.instagram.next;

public class Datum extends br.com.draririx.bo.instagram.Datum {
}
