/* Stand-in for the consent SDK's ConsentRequestParameters (no member is called). */
package com.google.android.ump;

public final class ConsentRequestParameters {
}
