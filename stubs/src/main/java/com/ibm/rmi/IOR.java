// Stand-in for the application server ORB's object reference: holds its profile.
package com.ibm.rmi;

public class IOR {
    private final Profile profile;

    public IOR(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
