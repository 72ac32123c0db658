/*
 * Marker interface with no members; News implements it.
 */
package it.avis.news;

public interface ItemList {
	
}
