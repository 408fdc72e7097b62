/*
 * Value object for a user team's item id and object id, converted to and from the UserTeam entity,
 * whose id maps to the item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

public class UserTeamVO extends EntityVO {
    public final static String KEY = "UserTeamVO";

    public UserTeam toUserTeam() {
        UserTeam e = new UserTeam();
        e.setId(getItemId());
        e.setObjectId(getObjectId());
        return e;
    }

    public void copyFrom(UserTeam e) {
        setObjectId(e.getObjectId());
        setItemId(e.getId());
    }
}
