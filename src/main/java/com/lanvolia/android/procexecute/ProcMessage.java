/*
 * Holds a result code and message, taken from a ProcData reply or given directly, and tests the
 * code against fixed ProcData constants.
 */
package com.lanvolia.android.procexecute;

import com.lanvolia.android.procexecute.data.ProcData;

public class ProcMessage {
    private String code;
    private String message;

    /**
     * Copies both values once, so later reassignments inside pd are not seen here.
     */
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
     * Compares with the constant first, so a null code yields false rather than an exception; the
     * other checks below work the same way.
     */
    public boolean isSuccess() {
        return ProcData.EXECUTE_SUCCESS.equals(code);
    }

    public boolean isCommunicationError() {
        return ProcData.COMMUNICATION_ERROR.equals(code);
    }

    public boolean isUserNotLogin() {
        return ProcData.USER_NOT_LOGIN.equals(code);
    }

    public boolean isUserHaveDoneSurvey() {
        return ProcData.USER_HAVE_DONE_SURVEY.equals(code);
    }

    public boolean isQuotasCheckNotPass() {
        return ProcData.QUOTAS_CHECK_NOT_PASS.equals(code);
    }

}
