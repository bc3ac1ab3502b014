/*
 * Same fields as Iten, under the type that ItensDetails lists hold.
 */
package br.com.draririx.bo;

public class Itens extends Iten {
}
