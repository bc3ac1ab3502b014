/*
 * The sender or receiver of a Message, with exactly Creator's fields.
 */
package br.com.draririx.bo;

public class FromTo extends Creator {
}
