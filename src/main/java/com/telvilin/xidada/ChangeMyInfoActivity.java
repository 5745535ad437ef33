/*
 * Edits one profile field of the logged-in user: nickname, plate number or frame number, chosen by
 * the numeric "type" extra (1, 5 or 6). onCreate shows only the matching EditText, prefilled with
 * the old value. onClick checks the length and that the text changed, then change() sends a GET to
 * ServerIP.CHNAGEINFO, and getCallback reads the JSON reply. On success the same type switch
 * copies the text into the login UserEntity, saves it through UserService and finishes with
 * RESULT_OK, while back finishes with RESULT_CANCELED. type and contxt are read once in onCreate
 * and steer all three methods.
 */
package com.telvilin.xidada;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyInfoActivity extends BaseActivity implements
        View.OnClickListener, InterfaceJSONGet {
    private String txtname;
    /**
     * Old value of the field; submit refuses text equal to it so an unchanged value is never sent.
     */
    private String contxt;
    private TextView txt_name;
    private ImageView back;
    private Button submit;

    private EditText namecontent, chepaicontent, chejiacontent;
    /**
     * Kept as the raw string because it is parsed in every switch and also sent unparsed as the
     * type URL parameter.
     */
    private String type;
    private UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_info);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        txtname = getIntent().getStringExtra("name");
        // Appending "" turns a missing extra into the text "null" rather than a null reference, so
        // the length() and equals() calls below never meet null.
        contxt = getIntent().getStringExtra("content") + "";
        type = getIntent().getStringExtra("type");
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText(txtname);
        namecontent = (EditText) findViewById(R.id.namecontent);
        chepaicontent = (EditText) findViewById(R.id.chepaicontent);
        chejiacontent = (EditText) findViewById(R.id.chejiacontent);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // The user whose id goes into the request and whose fields getCallback updates and saves.
        user = CarpoolApplication.getInstance().getLoginUser();

        // type must be a numeric string, since parseInt throws for null or other text; any number
        // other than 1, 5 or 6 changes no visibility here and makes submit do nothing.
        switch (Integer.parseInt(type)) {
            case 1:
                namecontent.setHint("请输入昵称");
                namecontent.setText(contxt);

                // Puts the cursor after the prefilled nickname so typing appends instead of
                // inserting at the start.
                namecontent.setSelection(contxt.length());

                namecontent.setVisibility(View.VISIBLE);
                chepaicontent.setVisibility(View.GONE);
                chejiacontent.setVisibility(View.GONE);
                break;
            case 5:
                chepaicontent.setVisibility(View.VISIBLE);
                namecontent.setVisibility(View.GONE);
                chejiacontent.setVisibility(View.GONE);
                chepaicontent.setText(contxt);
                chepaicontent.setHint("请输入七位车牌号(苏E12345)");
                break;
            case 6:
                chejiacontent.setHint("请输入车架号(后七位)");
                chejiacontent.setText(contxt);
                chejiacontent.setSelection(contxt.length());
                chejiacontent.setVisibility(View.VISIBLE);
                chepaicontent.setVisibility(View.GONE);
                namecontent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uri.encode percent-escapes the value so Chinese characters and spaces survive in the query
     * string. The subclass only shows the waiting dialog before the request starts, and the reply
     * comes back to getCallback because this activity is passed as the callback.
     */
    private void change(String content) {
        JSONGet get = new JSONGet(this, this) {
            @Override
            public void onPreExecute() {
                ChangeMyInfoActivity.this.showWaiting();
            }
        };
        String urlString = ServerIP.CHNAGEINFO + "?userid="
                + user.getUserId() + "&type=" + type + "&value=" + Uri.encode(content);
        get.execute(urlString);
    }

    /**
     * Adds FLAG_ALT_FOCUSABLE_IM to the window before it closes, so the window stops taking
     * input-method focus and the soft keyboard goes away.
     */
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
                // Each case first checks the trimmed length, then checks that the text differs
                // from contxt; only when both pass does it call change() with the trimmed text.
                switch (Integer.parseInt(type)) {
                    case 1:
                        // A nickname needs at least two characters after trimming, so "  a " is
                        // refused and "ab" passes.
                        if (namecontent.getText().toString().trim().length() >= 2) {
                            // The unchanged-check compares the untrimmed text with contxt, while
                            // the value sent is trimmed.
                            if (!namecontent.getText().toString().equals(contxt)) {
                                change(namecontent.getText().toString().trim());
                            } else {
                                Toast.makeText(this, "请更新最新信息",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(this, "请输入2位以上昵称",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        // The plate must be exactly seven characters, as in the hint: "苏E12345"
                        // has 7 and passes, while "苏E1234" has 6 and gets the seven-digit toast.
                        if (chepaicontent.getText().toString().trim().length() == 7) {
                            if (!chepaicontent.getText().toString()
                                    .equals(contxt)) {
                                change(chepaicontent.getText().toString().trim());
                            } else {
                                Toast.makeText(this, "请更新最新信息",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(this, "请输入七位车牌号",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6:
                        // The frame-number check uses the same seven-character rule as the plate.
                        if (chejiacontent.getText().toString().trim().length() == 7) {
                            if (!chejiacontent.getText().toString()
                                    .equals(contxt)) {
                                change(chejiacontent.getText().toString().trim());
                            } else {
                                Toast.makeText(this, "请更新最新信息",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(this, "请输入七位车架号",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void getCallback(int resultCode, String result) {
        hideWaiting();
        // A null or empty body, a body that is not JSON, and one with no "success" key all end in
        // the same network toast.
        if (result != null && !"".equals(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only the string "1" counts as success; any other value shows the server's
                // error_msg.
                if (jsonObject.getString("success").equals("1")) {
                    Toast.makeText(this, jsonObject.getString("data"),
                            Toast.LENGTH_SHORT).show();

                    // The value stored is read again from the visible field rather than kept from
                    // the request.
                    switch (Integer.parseInt(type)) {
                        case 1:
                            user.setNickName(namecontent.getText().toString().trim());
                            break;
                        case 5:
                            user.setCarNo(chepaicontent.getText().toString()
                                    .trim());
                            break;
                        case 6:
                            user.setCarfnum(chejiacontent.getText().toString());
                            break;

                        default:
                            break;
                    }

                    // Saves the changed user through UserService so the new value lasts beyond
                    // this screen.
                    UserService.updateUserEntity(user);

                    setResult(RESULT_OK);
                    finish();

                    // finish() only schedules the close, so this call still runs on the closing
                    // window and keeps the keyboard hidden.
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
