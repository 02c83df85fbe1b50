/*
 * Event carrying a new nickname string that is fixed at construction.
 */
package com.lormevio.busevents;

public class NicknameChangedEvent {
    private String mNewName;

    public NicknameChangedEvent(String newName){
        mNewName = newName;
    }

    public String getNewName(){
        return mNewName;
    }
}
