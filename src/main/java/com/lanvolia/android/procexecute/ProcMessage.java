package com.lanvolia.android.procexecute;

import com.lanvolia.android.procexecute.data.ProcData;

/**
 * Checks compare the code as an exact string, so a null code fails every one of them.
 */
public class ProcMessage {
    private String code;
    private String message;

    public ProcMessage(ProcData pd) {
        code = pd.getReturnCode();
        message = pd.getReturnInfo();
    }

    public ProcMessage(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The 99999 that ProcExecute sets on a local failure matches none of these checks.
     */
    public boolean isSuccess() {
        return "00000".equals(code);
    }

    public boolean isCommunicationError() {
        return "60000".equals(code);
    }

    public boolean isUserNotLogin() {
        return "10001".equals(code);
    }

    public boolean isUserHaveDoneSurvey() {
        return "80000".equals(code);
    }

    public boolean isQuotasCheckNotPass() {
        return "80001".equals(code);
    }

}
