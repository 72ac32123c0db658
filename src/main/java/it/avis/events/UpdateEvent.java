/*
 * Empty type with no fields or methods to carry data.
 */
package it.avis.events;

public class UpdateEvent
{
	
}
