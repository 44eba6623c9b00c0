// Stand-in for Airship's named user (see com.urbanairship.UAirship): holds the id the app sets.
package com.urbanairship.push;

public class NamedUser {
    private volatile String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
