package protocol;

/**
 * Rules of the KS9000 (server type 3): the same as the KS8000's, layers inside the screen.
 */
public class ProtocolV3 extends DefaultCmdProtocol {
}
