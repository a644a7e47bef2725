/*
 * Login data for single sign-on: it adds an extra state value and locks the redirect target so
 * that only setFowardUrl4SSO can change it.
 */
package jes.tools;

public class AuthorizationData4SSO extends AuthorizationData {
    private String state4sso = null;

    public String getState4sso() {
        return state4sso;
    }

    public void setState4sso(String state4sso) {
        this.state4sso = state4sso;
    }

    /** 忽略普通设置，跳转地址只能通过setFowardUrl4SSO设置 */
    @Override
    public void setFowardUrl(String fowardUrl) {
    }

    public void setFowardUrl4SSO(String fowardUrl) {
        super.setFowardUrl(fowardUrl);
    }
}
