/*
 * Holds one tip row: its text in fact and its stored category string, both public and mutable.
 */
package com.evdavo.sextips.db;

public class Fact {

	// Fields /////////////////////////////////////////////////////////

	public String fact;
	public String category;

	// Constructors ///////////////////////////////////////////////////

	public Fact(String fact, String category) {
		this.fact = fact;
		this.category = category;
	}
}
