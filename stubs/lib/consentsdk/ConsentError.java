// Stand-in for Google's User Messaging Platform (FormError, renamed consentsdk): the error a consent call reports; this build never reports one.
package consentsdk;

public class ConsentError {
}
