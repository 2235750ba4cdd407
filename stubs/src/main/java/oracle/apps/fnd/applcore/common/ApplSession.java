// Stand-in for the application core's user session: holds its id, user, display name, product and product family.
package oracle.apps.fnd.applcore.common;

public class ApplSession {
    private final String sessionID;
    private final String userName;
    private final String userDisplayName;
    private final String product;
    private final String productFamily;

    public ApplSession(String sessionID, String userName, String userDisplayName, String product,
            String productFamily) {
        this.sessionID = sessionID;
        this.userName = userName;
        this.userDisplayName = userDisplayName;
        this.product = product;
        this.productFamily = productFamily;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getProduct() {
        return product;
    }

    public String getProductFamily() {
        return productFamily;
    }
}
