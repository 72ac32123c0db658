package it.avis.server;

/**
 * Event holding a fiscal code and a preferred sede in public mutable fields.
 */
public class GetPinEvent implements AVISEvent {

    public String fiscalCode;
    public String preferredSede;

}
