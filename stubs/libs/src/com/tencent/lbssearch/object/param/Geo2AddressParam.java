/*
 * Stand-in for com.tencent.lbssearch.object.param.Geo2AddressParam (Tencent place search
 * client, which no registry serves): the point to name.
 */
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam {
    Location location;

    public Geo2AddressParam location(Location location) {
        this.location = location;
        return this;
    }

    public Location getLocation() {
        return location;
    }
}
