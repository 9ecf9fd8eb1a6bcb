package io.toro.martini;

/**
 * A call to the platform's API failed: the server answered with an error, or could not be reached.
 */
public class ApiServiceException extends RuntimeException {

  public ApiServiceException(String message) {
    super(message);
  }

  public ApiServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}
