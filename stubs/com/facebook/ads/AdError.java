/*
 * Stand-in for Facebook Audience Network's AdError: the app reads nothing from it.
 */
package com.facebook.ads;

public class AdError {
}
