package it.avis.server;

/**
 * Event with no fields; only its type carries meaning.
 */
public class ShutdownEvent implements AVISEvent{
}
