package com.dorrofen.sdk.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrofen.sdk.storage.DataManager;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;

/**
 * Results of the user dialog's requests, posted by UserClickListener: what is the message code
 * (dispatchResult), obj the server's message or a local error text. The text is shown as a toast;
 * a success also moves the user dialog to the page that follows it.
 */
public class MessageCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        if (UserClickListener.getDialog() != null) {
            UserClickListener.getDialog().dismiss();
        }
        LoginDialog2 userDialog = RatelGameSDK.getUserDialog();

        switch (msg.what) {
            case 100:
            case 101:
                // 账号登录的结果与登录界面的登录相同处理
                return new LoginHandler().handleMessage(msg);
            case 208:
                // 忘记密码页发出验证码后，转到输入验证码和新密码的页面
                if (userDialog.getDialogType() == 6) {
                    userDialog.setupView(userDialog.getContext(), 11);
                    userDialog.show();
                }
                break;
            case 210:
                // 重置密码成功，回到登录页
                userDialog.setupView(userDialog.getContext(), 2);
                userDialog.show();
                break;
            case 216:
                // 游客升级后显示新的帐号, then on to the user center as below
                DataManager.getSdkConfig().setUsername(DataManager.getUserData().getUserName());
                DataManager.getSdkConfig().setAccount(DataManager.getUserData().getUserName());
                DataManager.getSdkConfig().setUserType("1");
            case 212:
                // the next start logs in with the new name or password, saved as LoginHandler saves a login
                String name = DataManager.getSdkConfig().getUsername();
                String password = DataManager.getUserData().getPassword();
                RatelGameTool.saveLogin(userDialog.getContext(), name, password, DataManager.getUserData().getRememberFlag(), "1", "sp_file_name");
                RatelGameTool.saveLogin(userDialog.getContext(), name, password, "1", "1", "CreateVisitor_data");
            case 214:
                // 修改密码、绑定手机成功，回到个人中心
                userDialog.setupView(userDialog.getContext(), 5);
                userDialog.show();
                break;
            default:
                // 0, 404 and the fail codes 207 to 217 only show their text
                break;
        }
        CharSequence text = (CharSequence) msg.obj;
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(userDialog.getContext(), text, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
