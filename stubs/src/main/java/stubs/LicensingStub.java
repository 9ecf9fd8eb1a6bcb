package stubs;

/**
 * Stand-in for the licensing server: it refuses every callback (HTTP 403). Point the licensing
 * library at it with {@code -Dlicensing.callbackUrl=http://127.0.0.1:8180}.
 */
final class LicensingStub {

  void register(PlatformStub stub) {
    stub.route("POST", "/licensing/.*", request -> PlatformStub.Reply.text(403, "callback refused"));
  }
}
