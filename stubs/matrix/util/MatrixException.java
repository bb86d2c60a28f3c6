// Stand-in of the host server's API: the error its calls throw.
package matrix.util;

public class MatrixException extends Exception {
    public MatrixException(String message) {
        super(message);
    }
}
