package io.toro.martini;

/**
 * The platform's API answered that the requested resource does not exist.
 */
public class ResourceNotFoundException extends ApiServiceException {

  public ResourceNotFoundException(String message) {
    super(message);
  }

  public ResourceNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
