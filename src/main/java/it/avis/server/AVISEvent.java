package it.avis.server;

// interfaccia per gli eventi 
public interface AVISEvent {

 }
