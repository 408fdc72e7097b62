package com.evrizo.mobile.android.rx.services.placeholder;

/**
 * A fake type to cast into when you just 
 * want to know if something went right or wrong, or in cases
 * where the result is irrelevant. 
 */
public class EmptyPlaceholder {

}
