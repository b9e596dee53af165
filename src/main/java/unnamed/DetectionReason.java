package unnamed;

/**
 * Why an address was caught.
 */
public enum DetectionReason {
    VERIFY,
    VERIFY_BLOCK_PROXY_2,
    SOCKET_CHECK_MSS,
    SOCKET_CHECK_NON_WINDOWS,
    SOCKET_CHECK_PROXY,
    SOCKET_CHECK_SUSPICIOUS
}
