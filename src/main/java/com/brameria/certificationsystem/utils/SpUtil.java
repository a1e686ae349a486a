/*
 * Wraps one private SharedPreferences file in a process-wide singleton that holds tokens, a device
 * id, login and first-run flags, permission flags, notification settings, server-supplied strings
 * and the cached user record. Each setter writes one key and commits synchronously. Each getter
 * reads that key with a fixed default for when it is absent, so voice, shake, inform, autoPlayer
 * and the first-run flags default to true while login and permission flags default to false. The
 * user record is one JSON string stored by setUserInfo and decoded with Gson by getUserInfo. clear
 * wipes every key in the file.
 */
package com.brameria.certificationsystem.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brameria.certificationsystem.bean.UserInfo;

public class SpUtil {
    /**
     * Name of the single preferences file every accessor reads and writes; other preference files
     * are untouched.
     */
    private static final String SHARED_PREFERENCES_NAME = "app_preferences";
    private static SpUtil spUtil;
    private Context mContext;
    /**
     * Opened once in the constructor and reused by every getter and setter.
     */
    private SharedPreferences mPreferences;

    /**
     * Key names for the two tokens; the other keys are written inline as string literals in each
     * method.
     */
    private final String ACCESS_TOKEN = "access_token";
    private final String REFRESH_TOKEN = "refresh_token";

    /**
     * getInstance passes the application context, so the stored context is not tied to any
     * Activity.
     */
    private SpUtil(Context context) {
        this.mContext = context;
        mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; after that the context
     * argument is ignored.
     */
    public static synchronized SpUtil getInstance(Context context) {
        if (spUtil == null) {
            spUtil = new SpUtil(context.getApplicationContext());
        }
        return spUtil;
    }

    //-----------------------------------token----------------------------------

    /**
     * 获取token
     */
    public String getToken() {
        // Returns "" when no token was ever saved, which reads the same as an explicitly stored
        // empty token.
        return mPreferences.getString(ACCESS_TOKEN, "");
    }
    /**
     * 获取token
     */
    public String getRefreshToken() {
        return mPreferences.getString(REFRESH_TOKEN, "");
    }

    /**
     * 保存token
     *
     * @param accessToken 待保存的token
     */
    public void setToken(String accessToken) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(ACCESS_TOKEN, accessToken);
        // commit writes to disk before returning and reports success as a boolean, which is
        // ignored here.
        editor.commit();
    }
    /**
     * 保存token
     *
     * @param refreshToken 待保存的token
     */
    public void setRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(REFRESH_TOKEN, refreshToken);
        editor.commit();
    }
    //-----------------------------------token end----------------------------------

    /**
     * 保存UUID
     *
     * @param data UUID
     */
    public void setDeviceId(String data) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("uuid", data);
        editor.commit();
    }

    /**
     * 获取UUID
     */
    public String getDeviceId() {
        // Stored under the literal key "uuid".
        return mPreferences.getString("uuid", "");
    }

    /**
     * 设置登录状态
     *
     */
    public void setLoginStatus(boolean isLogin) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }
    /**
     * 设置是否第一次登陆状态
     *
     */
    public void setIsFirstLogin(boolean isFirstLogin) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isFirstLogin", isFirstLogin);
        editor.commit();
    }
    /**
     * 判断是否第一次登陆状态
     *
     */
    public boolean getIsFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login until
        // setIsFirstLogin(false) is called.
        return mPreferences.getBoolean("isFirstLogin", true);

    }
    /**
     * 设置pager初始位置
     *
     */
    public void setInitPosition(int position) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("initPosition", position);
        editor.commit();
    }
    /**
     * 获取initPosition
     *
     */
    public int getInitPosition() {
        // Defaults to position 0 when nothing was saved.
        return mPreferences.getInt("initPosition", 0);
    }

    /**
     * 获取登录状态
     *
     */
    public boolean getLoginStatus() {
        return mPreferences.getBoolean("isLogin", false);
    }

    /**
     * 保存account
     *
     * @param account 帐号
     */
    public void setAccount(String account) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("account", account);
        editor.commit();
    }

    /**
     * 获取account
     */
    public String getAccount() {
        return mPreferences.getString("account", "");
    }

    /**
     * 设置位置权限
     *
     * @param permission
     */
    public void setLocationPermission(boolean permission) {
        // Same single-key write and commit as the editor-variable style above, chained in one
        // expression.
        mPreferences.edit().putBoolean("LocationPermission", permission).commit();
    }

    /**
     * 获取位置权限
     */
    public boolean getLocationPermission() {
        return mPreferences.getBoolean("LocationPermission", false);
    }
    public void setCameraPermission(boolean permission) {
        mPreferences.edit().putBoolean("CameraPermission", permission).commit();
    }

    public boolean getCameraPermission() {
        return mPreferences.getBoolean("CameraPermission", false);
    }


    public void setVoicePermission(boolean permission) {
        // The key "voice_Permission" is separate from the "voice" key used by setVoice, so the two
        // flags never overwrite each other.
        mPreferences.edit().putBoolean("voice_Permission", permission).commit();
    }

    public boolean getVoicePermission() {
        return mPreferences.getBoolean("voice_Permission", false);
    }

    public void setAddressBookPermission(boolean permission) {
        mPreferences.edit().putBoolean("AddressBookPermission", permission).commit();
    }

    public boolean getAddressBookPermission() {
        return mPreferences.getBoolean("AddressBookPermission", false);
    }

    public void setPhotoPermission(boolean permission) {
        mPreferences.edit().putBoolean("PhotoPermission", permission).commit();
    }

    public boolean getPhotoPermission() {
        return mPreferences.getBoolean("PhotoPermission", false);
    }






    /**
     * 设置语音
     *
     * @param voice
     */
    public void setVoice(boolean voice) {
        mPreferences.edit().putBoolean("voice", voice).commit();
    }

    /**
     * 获取语音
     */
    public boolean getVoice() {
        // Defaults to true, so voice stays on until the user switches it off.
        return mPreferences.getBoolean("voice", true);
    }

    /**
     * 设置震动
     *
     * @param shake
     */
    public void setShake(boolean shake) {
        mPreferences.edit().putBoolean("shake", shake).commit();
    }

    /**
     * 获取震动
     */
    public boolean getShake() {
        return mPreferences.getBoolean("shake", true);
    }

    /**
     * 设置通知
     *
     * @param inform
     */
    public void setInform(boolean inform) {
        mPreferences.edit().putBoolean("inform", inform).commit();
    }

    /**
     * 获取通知
     */
    public boolean getInform() {
        return mPreferences.getBoolean("inform", true);
    }

    /**
     * 设置自动播放
     *
     * @param autoPlayer
     */
    public void setAutoPlayerWifi(boolean autoPlayer) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("autoPlayer", autoPlayer);
        editor.commit();
    }

    /**
     * 获取自动播放
     */
    public boolean getAutoPlayerWifi() {
        return mPreferences.getBoolean("autoPlayer", true);
    }

    /**
     * 保存configVersion
     *
     * @param configVersion 配置版本号
     */
    public void setConfigVersion(String configVersion) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("configVersion", configVersion);
        editor.commit();
    }

    /**
     * 获取configVersion
     */
    public String getConfigVersion() {
        return mPreferences.getString("configVersion", "");
    }


    //-------------------------------------配置数据-------------------------
    /**
     * 保存config
     *
     * @param cached 是否保存数据
     */
    public void setConfig(boolean cached) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Only a flag is stored under "is_config"; the configuration values themselves live under
        // their own keys below.
        editor.putBoolean("is_config", cached);
        editor.commit();
    }

    /**
     * 获取config
     */
    public boolean getConfig() {
        // Defaults to false until setConfig(true) has been called.
        return mPreferences.getBoolean("is_config", false);
    }

    /**
     * 保存图片前缀
     */
    public void setImgUrlPrefix(String imgUrlPrefix) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("imgUrlPrefix", imgUrlPrefix);
        editor.commit();
    }

    /**
     * 获取图片前缀
     */
    public String getImgUrlPrefix() {
        return mPreferences.getString("imgUrlPrefix", "");
    }


    /**
     * 保存客服电话
     */
    public void setServicePhone(String servicePhone) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("servicePhone", servicePhone);
        editor.commit();
    }

    /**
     * 获取客服电话
     */
    public String getServicePhone() {
        return mPreferences.getString("servicePhone", "");
    }


    /**
     * 保存客服二维码
     */
    public void setServiceQrcode(String serviceQrcode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("serviceQrcode", serviceQrcode);
        editor.commit();
    }

    /**
     * 获取客服二维码
     */
    public String getServiceQrcode() {
        return mPreferences.getString("serviceQrcode", "");
    }


    /**
     * 保存微信秘钥
     */
    public void setWxSecret(String wxSecret) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("wxSecret", wxSecret);
        editor.commit();
    }

    /**
     * 获取微信秘钥
     */
    public String getWxSecret() {
        return mPreferences.getString("wxSecret", "");
    }


    /**
     * 保存微博秘钥
     */
    public void setWbSecret(String wbSecret) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("wbSecret", wbSecret);
        editor.commit();
    }

    /**
     * 获取微博秘钥
     */
    public String getWbSecret() {
        return mPreferences.getString("wbSecret", "");
    }



    /**
     * 保存艺术素材搜索路径
     */
    public void setArtUrl(String artUrl) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("artUrl", artUrl);
        editor.commit();
    }

    /**
     * 获取艺术素材搜索路径
     */
    public String getArtUrl() {
        return mPreferences.getString("artUrl", "");
    }




    /**
     * 保存个人中心跳转路径
     */
    public void setPersonCenterUrl(String personCenterUrl) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("personCenterUrl", personCenterUrl);
        editor.commit();
    }

    /**
     * 获取个人中心跳转路径
     */
    public String getPersonCenterUrl() {
        return mPreferences.getString("personCenterUrl", "");
    }




    /**
     * 保存版权查询路径
     */
    public void setQueryUrl(String queryUrl) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("queryUrl", queryUrl);
        editor.commit();
    }

    /**
     * 获取版权查询路径
     */
    public String getQueryUrl() {
        return mPreferences.getString("queryUrl", "");
    }




    /**
     * 保存跳转App时间
     */
    public void setJumpAppTime(String jumpAppTime) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("jumpAppTime", jumpAppTime);
        editor.commit();
    }

    /**
     * 获取跳转App时间
     */
    public String getJumpAppTime() {
        return mPreferences.getString("jumpAppTime", "");
    }


    /**
     * 获取保存的用户
     *
     * @return 用户信息
     */
    public UserInfo getUserInfo() {

        UserInfo userInfo = null;
        try {
            // The key is the simple class name of UserInfo, the same key setUserInfo writes and
            // clearUserInfo blanks.
            String jsonStr = mPreferences.getString(UserInfo.class.getSimpleName(), "");
            if (!TextUtils.isEmpty(jsonStr)) {
                // Malformed JSON makes Gson throw; the empty catch below swallows it and the
                // method returns null.
                userInfo = new Gson().fromJson(jsonStr, UserInfo.class);
            }else {
                // With nothing stored, returns an empty UserInfo whose info and nested userinfo
                // objects are already set rather than left null.
                userInfo = new UserInfo();
                UserInfo.InfoBean infoBean = new UserInfo.InfoBean();
                infoBean.setUserinfo(new UserInfo.InfoBean.UserinfoBean());
                userInfo.setInfo(infoBean);

            }
        } catch (Exception e) {
        }
        // Null comes back only when an exception was thrown while parsing or building the default.
        return userInfo;
    }

    /**
     * 保存用户信息
     *
     * @param infoStr 用户的json信息
     */
    public void setUserInfo(String infoStr) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // The JSON string is stored unchecked; it is parsed only when getUserInfo runs.
        editor.putString(UserInfo.class.getSimpleName(), infoStr);
        editor.commit();
    }

    /**
     * 清除用户信息
     */
    public void clearUserInfo() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Writes "" instead of removing the key; getUserInfo treats an empty string like a missing
        // one and returns the empty default.
        editor.putString(UserInfo.class.getSimpleName(), "");
        editor.commit();

    }

    /**
     * 设置是否第一次进入状态
     *
     */
    public void setIsFirstCome(boolean isFirstCome) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isFirstCome", isFirstCome);
        editor.commit();
    }
    /**
     * 判断是否第一次进入状态
     *
     */
    public boolean getIsFirstCome() {
        // Defaults to true until setIsFirstCome(false) is stored.
        return mPreferences.getBoolean("isFirstCome", true);

    }

    /**
     * 保存服务协议
     */
    public void setServiceAgreement(String serviceAgreement) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("serviceAgreement", serviceAgreement);
        editor.commit();
    }

    /**
     * 获取服务协议
     */
    public String getServiceAgreement() {
        return mPreferences.getString("serviceAgreement", "");
    }


    /**
     * 保存隐私政策
     */
    public void setSecretUrl(String secretUrl) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("secretUrl", secretUrl);
        editor.commit();
    }

    /**
     * 获取隐私政策
     */
    public String getSecretUrl() {
        return mPreferences.getString("secretUrl", "");
    }


    /*
    * @Description: 清除SharedPreferences
    */
    public void clear(){
        // Removes every key in the file, including tokens, login status and user info, so each
        // getter falls back to its default, e.g. getIsFirstLogin returns true again.
        mPreferences.edit().clear().commit();
    }

}
