/*
 * Edits the logged-in user's signature. onCreate fills one EditText with the old text from the
 * "content" extra. Submit sends the changed text, with line breaks removed and URL-encoded, to
 * ServerIP.CHNAGEQIANMING. On a success reply, getCallback stores the same cleaned text in the
 * UserEntity, saves it through UserService and finishes with RESULT_OK.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyQianmingActivity extends BaseActivity implements View.OnClickListener, InterfaceJSONGet{
    private String contxt;
    private ImageView back;
    private Button submit;

    private EditText namecontent;
    private UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_qianming);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // A missing extra becomes the text "null", since appending "" never leaves a null
        // reference.
        contxt = getIntent().getStringExtra("content") + "";
        namecontent = (EditText) findViewById(R.id.namecontent);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        user = CarpoolApplication.getInstance().getLoginUser();
        namecontent.setText(contxt);
    }

    /**
     * Removes newlines after the caller's trim, so "hi\nthere" is sent as "hithere", and then
     * URL-encodes it as UTF-8.
     */
    private void change(String content) {
        JSONGet get = new JSONGet(this, this) {
            @Override
            public void onPreExecute() {
                ChangeMyQianmingActivity.this.showWaiting();
            }
        };
        String urlString;
        // UTF-8 is always supported on the platform, so the catch is not expected to run; if it
        // did, no request would be sent.
        try {
            urlString = ServerIP.CHNAGEQIANMING + "?userid="
                    + user.getUserId() + "&desc=" + URLEncoder.encode(content.replace("\n",""), "UTF-8");
            get.execute(urlString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void closeKey() {
        int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        getWindow().addFlags(flag);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeKey();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.submit:
                // Only checks that the untrimmed text changed, so an empty signature is accepted
                // and sent.
                if (!namecontent.getText().toString()
                        .equals(contxt)) {
                    change(namecontent.getText().toString().trim());
                } else {
                    Toast.makeText(this, "请更新最新信息",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void getCallback(int resultCode, String result) {
        hideWaiting();
        if (result != null && !"".equals(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only the string "1" counts as success; any other value shows error_msg, and a
                // reply that is not JSON or has no "success" key shows the network toast.
                if (jsonObject.getString("success").equals("1")) {
                    Toast.makeText(this, jsonObject.getString("data"),
                            Toast.LENGTH_SHORT).show();

                    // Trims and removes newlines in the same order as change(), so the stored
                    // signature matches the one that was sent.
                    user.setQianming(namecontent.getText().toString().trim().replace("\n", ""));
                    UserService.updateUserEntity(user);

                    setResult(RESULT_OK);
                    finish();

                    // Runs after finish(), which only schedules the close, so the keyboard stays
                    // hidden while the window goes.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                } else {
                    Toast.makeText(this, jsonObject.getString("error_msg"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

}
