/*
 * Changes a text password. The submit click reads three fields and checks that the new value
 * matches its confirmation. Only then does it send the original and new passwords to the server.
 * The reply code picks the toast, and success closes the host activity.
 */
package net.telvonix.mobile.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.LoginRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;

public class SettingPwdWordFragment extends Fragment{

    @ViewInject(R.id.originalPwdEt)
    private EditText originalPwdEt;

    @ViewInject(R.id.newPwdEt)
    private EditText newPwdEt;

    @ViewInject(R.id.confirmNewPwdEt)
    private EditText confirmNewPwdEt;

    @ViewInject(R.id.submitBtn)
    private Button submitBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_pwd_word, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler from the inflated view; the
        // fields stay null until this call.
        ViewUtils.inject(this, view);
        return view;
    }

    @OnClick(R.id.submitBtn)
    public void clickSubmit(View v) {
        // Values are trimmed, so leading or trailing spaces are never part of a password; two
        // empty new fields still pass the match check.
        String originalPwd = originalPwdEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();
        String confirmPwd = confirmNewPwdEt.getText().toString().trim();

        if (verifyPwd(newPwd, confirmPwd)) {
            LoginRequest req = new LoginRequest();
            req.setPassword(originalPwd);
            req.setNewpwd(newPwd);
            modifyPwd(req);
        }
    }

    private void modifyPwd(LoginRequest req) {
        String action = "SOADJ10023.modifyPwd";
        SOAClient client = new SOAClient(action);
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                // Skips all UI work when the reply arrives after the fragment has detached.
                if (getActivity() == null) {
                    return;
                }
                String returnStr = getContent();
                String tip = "";
                // 10001 is success, 10002 a wrong original password, and any other reply a generic
                // failure.
                if ("10001".equals(returnStr)) {
                    tip = "修改成功";
                    getActivity().finish();
                } else if ("10002".equals(returnStr)) {
                    tip = "原密码错误";
                } else {
                    tip = "更新失败";
                }
                Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 校验密码
     */
    private boolean verifyPwd(String newPwd, String confirmPwd) {
        boolean isOK = false;
        // Exact, case-sensitive comparison; no length or content rule is checked.
        if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            isOK = true;
        }

        return isOK;
    }

}
