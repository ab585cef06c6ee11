/*
 * Stand-in for Facebook Audience Network's Ad: the type its callbacks pass.
 */
package com.facebook.ads;

public interface Ad {
}
