package com.belrazo.sdk.chat.model;


public interface Category {

    String getId();

    String getName();

    boolean isDefault();

}
