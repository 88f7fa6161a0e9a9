/* Stand-in for the StartApp ad SDK: no ad is ever loaded or shown. */
package com.startapp.android.publish.model;

/** Ad request preferences; none are kept. */
public class AdPreferences {
}
