/*
 * Checked exception carrying only a message; fetch wraps network failures in it, while status
 * errors use a plain Exception.
 */
package unnamed;

public class RequestException extends Exception{

    public RequestException(String message){
        super(message);
    }
}
