/*
 * Carries a login response read from JSON: whether the user was authenticated, the user's id and
 * name, an authentication token, a version string, and a user message and a debug message. Every
 * field is marked serialize = false. So when Gson honours @Expose this object is only filled from
 * a response and never written back. Callers read the status flag and token through plain getters.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoginDetails_POS
{
    /**
     * Defaults to false, so a response missing the "authenticated" key reads as not authenticated.
     */
    @SerializedName("authenticated")
    @Expose(serialize = false)
    private boolean _authenticatedStatus = false;

    @SerializedName("userID")
    @Expose(serialize = false)
    private String _userID = "";

    @SerializedName("userName")
    @Expose(serialize = false)
    private String _userName = "";

    /**
     * Read from the "token" key; the accessors use the name AuthenticationToken for this same
     * field.
     */
    @SerializedName("token")
    @Expose(serialize = false)
    private String _token = "";

    /**
     * A plain string read from the response; this class does no comparison or parsing of it.
     */
    @SerializedName("version")
    @Expose(serialize = false)
    private String _version = "";

    /**
     * The two messages are kept in separate fields, and each keeps its empty default when its key
     * is absent.
     */
    @SerializedName("userMessage")
    @Expose(serialize = false)
    private String _userMessage = "";

    @SerializedName("debugMessage")
    @Expose(serialize = false)
    private String _debugMessage = "";

    public boolean getAuthenticatedStatus() { return _authenticatedStatus; }
    public String getUserID() { return _userID; }
    public String getUserName() { return _userName; }
    public String getAuthenticationToken() { return _token; }
    public String getVersion() { return _version; }
    public String getUserMessage() { return _userMessage; }
    public String getDebugMessage() { return _debugMessage; }

    public void setAuthenticatedStatus(boolean authenticatedStatus) { _authenticatedStatus = authenticatedStatus; }
    public void setUserID(String userID) { _userID = userID; }
    public void setUserName(String userName) { _userName = userName; }
    public void setAuthenticationToken(String authenticationToken) { _token = authenticationToken; }
    public void setVersion(String version) { _version = version; }
    public void setUserMessage(String userMessage) { _userMessage = userMessage; }
    public void setDebugMessage(String debugMessage) { _debugMessage = debugMessage; }
}
