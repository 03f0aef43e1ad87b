/* Stand-in for the consent SDK's ConsentRequestParameters (no member is called). */
package h3;

public final class i_2 {
}
