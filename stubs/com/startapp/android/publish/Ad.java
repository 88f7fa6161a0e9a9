/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish;

/** A loaded ad; never made. */
public class Ad {
}
