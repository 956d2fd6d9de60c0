package response;

/**
 * The store's answer to a purchase. OK means paid; every other code is a failure.
 */
public enum BillingResponseCode {
    OK,
    SERVICE_NOT_AVAILABLE,
    SERVER_ERROR,
    API_ERROR,
    USER_CANCELLED,
    NOT_ALLOWED,
    TIMEOUT
}
