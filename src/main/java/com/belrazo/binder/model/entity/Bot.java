/*
 * Holds a bot's name and resource url in local fields and resolves its picture through the profile
 * interactor, which reports a string for the url through a callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.apache.commons.lang3.StringUtils;

public class Bot extends EntityBase {
    private String name;
    private String url;
    private String pictureUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        // Each call with a url starts a new read. The value returned is whatever an earlier
        // completed read stored, which is null until one completes, and an error leaves it
        // unchanged.
        if (!StringUtils.isEmpty(url)) {
            final Bot self = this;
            MyProfileInteractorImpl.getInstance().readAppResource(url, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    self.pictureUrl = s;
                }

                @Override
                public void onError(int errCode, String errMsg) {
                }
            });
        }
        return pictureUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints only the name and url, not the resolved picture or the ids.
        final StringBuffer sb = new StringBuffer("Bot{");
        sb.append("mName='").append(name).append('\'');
        sb.append(", mUrl='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
