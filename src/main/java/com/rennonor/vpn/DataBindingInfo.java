/*
 * Declares an empty public class with no fields or methods.
 */
package com.rennonor.vpn;

public class DataBindingInfo {
}
