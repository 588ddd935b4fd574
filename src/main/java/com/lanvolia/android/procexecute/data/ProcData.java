/*
 * Carries one named procedure call as a procedure name plus a ValueObject tree keyed "DATA". A
 * request is built empty from a name and filled with putValue and setExecute, and a response is
 * rebuilt from JSON by the second constructor. toJson writes both parts into one object, shaped
 * {"PROCNAME": name, "DATA": [{...}, ...]}. The return code and info are read from the DATA
 * children with fallbacks, so a response without them still yields a value.
 */
package com.lanvolia.android.procexecute.data;

import android.util.Log;

import com.lanvolia.android.procexecute.ProcMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcData {

    public static final String PROCNAME = "PROCNAME";

    public static final String RETRY = "RETRY";

    public static final String KEY_EXECUTE = "EXECUTE";

    public static final String RETCODE = "RETCODE";

    public static final String RETINFO = "RETINFO";

    public static final String TAG_PROCDATA = "PROCDATA";

    public static final String TAG_DATA = "DATA";

    /**
     * 00000 : 成功
     */
    public static final String EXECUTE_SUCCESS = "00000";

    /**
     * 99999 : (内部WARNING)发送错误
     */
    public static final String EXECUTE_SENDERR = "99999";

    /**
     * 99998 : (内部WARNING)接受错误
     */
    public static final String EXECUTE_RECEIVEERR = "99998";

    /**
     * 00002 : 未知错误
     */
    public static final String EXECUTE_UNKNOWN_ERROR = "00002";

    /**
     * 10000 : 用户帐户验证错误
     */
    public static final String USER_ACCOUNT_ERROR = "10000";

    /**
     * 10001:用户没有登录
     */
    public static final String USER_NOT_LOGIN = "10001";

    /**
     * 10002:用户已经登录,需要重新登录
     */
    public static final String USER_HAVE_LOGGED_IN = "10002";

    /**
     * 00003:传入值已存在
     */
    public static final String VALUE_ALREADY_EXISTS = "00003";

    /**
     * 55555 : 没有返回数据
     */
    public static final String NO_DATA = "55555";

    /**
     * 77777 : 锁定中
     */
    public static final String SURVEY_LOCKED = "77777";

    /**
     * 22222 : 被调查对象是查看者不允许操作
     */
    public static final String USER_IS_VIEWER = "22222";

    /**
     * 60000 : 网络通信不正常
     */
    public static final String COMMUNICATION_ERROR = "60000";

    /**
     * 80000 : 此用户参与过调查或谈话，不允许再次参与调查或谈话
     */
    public static final String USER_HAVE_DONE_SURVEY = "80000";

    /**
     * 80001 : 此用户没有通过配额检查
     */
    public static final String QUOTAS_CHECK_NOT_PASS = "80001";

    private String procName;

    private ValueObject data;

    public ProcData(String procName) {
        data = new ValueObject(TAG_DATA);
        this.procName = procName;
    }

    /**
     * Expects a PROCNAME string and a DATA array of single-key objects. If either is missing, the
     * JSONException is logged and any field not yet assigned stays null.
     */
    public ProcData(JSONObject json) {
        try {
            procName = json.getString(PROCNAME);
            data = new ValueObject(json.getJSONArray(TAG_DATA));
            // The array constructor leaves the key null, and toJsonObject uses the key as the JSON
            // property name, so it must be set before toJson is called.
            data.setKey(TAG_DATA);
        } catch (JSONException e) {
            Log.e("Smp", e.getMessage());
        }
    }

    /**
     * 获取处理结果(00000,00001等)
     *
     * @return 如果获取不到则反回“00002”：未知错误
     */
    public String getReturnCode() {
        // The lookup goes through ValueObject's key normalisation, so the query "retcode" also
        // matches a stored "RETCODE". A missing child or a null value gives "00002".
        return data.getStringValue(RETCODE, EXECUTE_UNKNOWN_ERROR);
    }

    /**
     * 获取处理的额外信息,用于确定执行的详细动作
     *
     * @return 如果获取不到则反回“ unknown error......”：未知错误
     */
    public String getReturnInfo() {
        return data.getStringValue(RETINFO, "unknown error......");
    }

    public void setExecute(String execute) {
        // putValue always appends, so a second call adds another EXECUTE child and getExecute
        // still returns the first one.
        data.putValue(KEY_EXECUTE, execute);
    }

    public String getExecute() {
        // Never null, because an absent key yields "" before lowercasing.
        return data.getStringValue(KEY_EXECUTE).toLowerCase();
    }

    public void putValue(String key, String value) {
        data.putValue(key, value);
    }

    public String getStringValue(String key) {
        return data.getStringValue(key);
    }

    public ValueObject getValueObject(String key) {
        return data.getValueObject(key);
    }

    /**
     * Any failure is swallowed, so the result may hold only PROCNAME, or be "{}".
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(PROCNAME, procName);
            data.toJsonObject(json);
        } catch (Throwable ignore) {

        }
        return json.toString();
    }

    public ProcMessage getProcMessage() {
        return new ProcMessage(this);
    }

    public ValueObject getData() {
        return data;
    }
}
