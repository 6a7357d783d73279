// Stand-in for Facebook Audience Network's ad type (an ad service; no version served here has
// all the calls the banner makes).
package com.facebook.ads;

/**
 * Empty in this stub, unlike the real interface, which declares destroy.
 */
public interface Ad {
}
