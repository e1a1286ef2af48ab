/*
 * Integer ids for data-binding variables, matched by name in DataBinderMapperImpl.
 */
package com.rennonor.vpn;

public class BR {
    public static final int _all = 0;
    public static final int activity = 1;
    public static final int model = 2;
}
