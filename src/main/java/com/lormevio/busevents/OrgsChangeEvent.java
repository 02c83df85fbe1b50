/*
 * Event carrying the orgsName string, fixed at construction, with no setter.
 */
package com.lormevio.busevents;

public class OrgsChangeEvent {
    private String orgsName;
    public OrgsChangeEvent(String orgsName){
        this.orgsName = orgsName;
    }

    public String getOrgsName() {
        return orgsName;
    }
}
