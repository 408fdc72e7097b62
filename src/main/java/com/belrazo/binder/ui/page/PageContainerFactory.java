package com.belrazo.binder.ui.page;

/**
 * The page containers for every page type but maps.
 */
public class PageContainerFactory extends PageContainerFactoryBase {
}
