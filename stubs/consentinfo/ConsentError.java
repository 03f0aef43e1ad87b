/* Stand-in for the consent SDK's FormError: a code and a message. */
package consentinfo;

public final class ConsentError {
    public final int code;
    public final String message;

    public ConsentError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
