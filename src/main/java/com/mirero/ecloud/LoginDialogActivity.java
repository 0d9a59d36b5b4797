/*
 * Hosts the re-login dialog layout and forwards its two button callbacks to a ReLoginController,
 * which is built with this screen and initialized in onCreate and destroyed in onDestroy.
 */
package com.mirero.ecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mirero.ecloud.controller.ReLoginController;
import com.mirero.ecloud.ui.Screen;

/** 重新登录的对话框 */
public class LoginDialogActivity extends Activity implements Screen{

    private ReLoginController controller;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.login_dialog);
        controller = new ReLoginController(this);
        controller.initialize(true);
    }

    /** 重新登录按钮的回调 */
    public void loginbutton(View target) {
        // The layout calls this by name, so the method's name and signature must stay as they are.
        controller.login();
    }

    /** 退出按钮的回调 */
    public void exitbutton(View target) {
        // The dialog closes first, then the controller logs out.
        this.finish();
        controller.logout();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }

    @Override
    public Object getUiScreen() {
        return this;
    }
    
}
