// Stand-in for the Umeng push registration callback: told the device token once
// PushAgent.register has run.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
