/*
 * Holds the data of one login attempt for a Spring component: credentials checked by bean
 * validation, keys, client address, a login counter, the logout value, the current request and the
 * page to go to afterwards. The redirect target has a default and is always handed out as a Spring
 * MVC "redirect:" view name.
 */
package jes.tools;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.stereotype.Component;

@Component("authorizationData")
public class AuthorizationData
{
    public String getLogout()
    {
        return logout;
    }

    public void setLogout(String logout)
    {
        this.logout = logout;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public int getLoginTimes()
    {
        return loginTimes;
    }

    public void setLoginTimes(int loginTimes)
    {
        this.loginTimes = loginTimes;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getJesKey()
    {
        return jesKey;
    }

    public void setJesKey(String jesKey)
    {
        this.jesKey = jesKey;
    }

    public String getSsoKey()
    {
        return ssoKey;
    }

    public void setSsoKey(String ssoKey)
    {
        this.ssoKey = ssoKey;
    }

    public String getClientIp()
    {
        return clientIp;
    }

    public void setClientIp(String clientIp)
    {
        this.clientIp = clientIp;
    }

    /**
     * Adds the prefix only when it is missing: "index.do" becomes "redirect:index.do", while
     * "redirect:main.do" comes back unchanged.
     */
    public String getFowardUrl()
    {
        if (!fowardUrl.startsWith("redirect:")) {
            return "redirect:" + fowardUrl;
        } else {
            return fowardUrl;
        }
    }

    public void setFowardUrl(String fowardUrl)
    {
        // A null argument is ignored, so the default or the last non-null value stays in place and
        // the getter never sees null.
        if (fowardUrl != null) {
            this.fowardUrl = fowardUrl;
        }
    }

    /**
     * Bean validation rejects a null or empty value with this message when the object is
     * validated.
     */
    @NotEmpty(message = "用户名必须输入")
    private String userId;
    @NotEmpty(message = "密码不能为空")
    private String password;
    private String jesKey;
    private String ssoKey;
    private String clientIp;
    private int loginTimes = 0;
    /**
     * Default target used when no redirect has been set.
     */
    private String fowardUrl = "redirect:main.do";
    private HttpServletRequest request = null;
    private String logout;
}
