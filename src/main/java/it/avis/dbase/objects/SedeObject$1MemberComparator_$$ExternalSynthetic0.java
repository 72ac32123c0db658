package it.avis.dbase.objects;

/**
 * Declares no fields or methods and holds no state.
 */
public class SedeObject$1MemberComparator_$$ExternalSynthetic0 {
}
