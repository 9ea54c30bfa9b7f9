/*
 * Unchecked exception carrying a message, raised when a dive type or property id is unsupported.
 */
package ch.brivato.cplib.divereaders;

public class DictionaryException extends RuntimeException {

    private static final long serialVersionUID = 6167477715597169020L;

    public DictionaryException(String e) {
        super(e);
    }
}
