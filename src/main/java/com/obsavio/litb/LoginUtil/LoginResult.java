package com.obsavio.litb.LoginUtil;

/**
 *  This class is the Result of LoginFetch.
 */
public class LoginResult {
    /**
     * Plain holder for a fetched user name and head image URL.
     */
    public String  userName;
    public String userImage;
}
