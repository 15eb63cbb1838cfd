/*
 * Immutable holder for the server address and the two tokens; toString joins the three values with
 * single spaces, tokens included.
 */
package galberio.sonarlogs;

public final class SonarLogUploadConfig {
    public final String serverAddress;
    public final String loginToken;
    public final String appToken;

    public SonarLogUploadConfig(String serverAddress, String loginToken, String appToken) {
        this.serverAddress = serverAddress;
        this.loginToken = loginToken;
        this.appToken = appToken;
    }

    public String toString() {
        return String.format("%s %s %s", serverAddress, loginToken, appToken);
    }
}
