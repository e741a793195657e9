package com.elnoren.mobile.login.personalInfo;

/**
 * The user's unit account: its real-name status (1 done, 2 in progress, 3 failed, else not done).
 */
public class UnitAccountData {
    private int isCertify;

    public int getIsCertify() {
        return isCertify;
    }
}
