/*
 * Changes the logged-in user's phone number in two SMS-verified steps. First the current number is
 * shown locked, a code is requested for it and a valid submit stores that code in oldCode and
 * unlocks the field. The user then enters a new number, requests a code for it, and submit calls
 * change(), which sends the new number with both codes to ServerIP.CHNAGEINFO. Both requests
 * report to getCallback and are told apart by the CODE and PHONE result codes. A background
 * countdown thread and the UI thread share secound, yanzm and stopCountdown through the handler,
 * and judge() relies on them to spot an expired code.
 */
package com.telvilin.xidada;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.telvilin.xidada.common.BaseActivity;
import com.telvilin.xidada.common.Constant;
import com.telvilin.xidada.entity.UserEntity;
import com.telvilin.xidada.net.InterfaceJSONGet;
import com.telvilin.xidada.net.JSONGet;
import com.telvilin.xidada.service.ServerIP;
import com.telvilin.xidada.service.UserService;
import com.telvilin.xidada.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyPhoneActivity extends BaseActivity implements
        View.OnClickListener, InterfaceJSONGet {
    private String contxt;
    private TextView txt_name;
    private ImageView back;
    private Button submit;

    private EditText content;
    private String type;
    private UserEntity user;

    private TextView notice;

    private Button sendCode;
    private EditText code;

    /**
     * Result codes given to JSONGet: CODE tags a code request and PHONE tags the final change, and
     * getCallback branches on these two values.
     */
    public int CODE = 0;
    public int PHONE = 1;
    private String yanzm = "";// 验证码已发往的手机号，倒计时结束时清空；验证码由服务器核对
    private String oldCode = "";// 原手机号收到的验证码，随修改请求一起交服务器核对
    /**
     * Seconds left before the sent code expires; the countdown thread lowers it and handler
     * message 1 resets it to Constant.SECONDE.
     */
    private int secound = Constant.SECONDE;
    private Thread countdown;// 倒计时线程，离开页面时停止
    /**
     * Runs on the main thread, so the countdown thread changes views only by posting messages: 0
     * shows the seconds left, 1 ends the countdown and 3 shows msg.obj as a toast.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reads secound when the message is handled, so the label shows the value the
                    // thread last set.
                    sendCode.setText("剩余" + secound + "秒");
                    break;
                case 1:

                    content.setEnabled(oldPhoneVerified);// 原手机号验证时保持不可改
                    // Restoring secound lets the next countdown start from the full time.
                    secound = Constant.SECONDE;
                    sendCode.setText("获取验证码");
                    // Clearing yanzm makes judge() report the code as expired once the countdown
                    // has ended.
                    yanzm = "";
                    break;
                case 3:// 显示一般的toast

                    Toast.makeText(ChangeMyPhoneActivity.this, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_phone);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Appending "" turns a missing extra into the text "null" rather than a null reference.
        contxt = getIntent().getStringExtra("content") + "";
        type = getIntent().getStringExtra("type");
        notice = (TextView) findViewById(R.id.notice);
        content = (EditText) findViewById(R.id.content);
        content.setText(contxt);
        content.setSelection(contxt.length());
        // Locked in step one, so a code can only be requested for the current number.
        content.setEnabled(false);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        user = CarpoolApplication.getInstance().getLoginUser();

        sendCode = (Button) findViewById(R.id.sendyz);
        sendCode.setOnClickListener(this);
        code = (EditText) findViewById(R.id.et_yanzm_no);

        // Only the button colour follows the length; the click handler does its own check with
        // StringHelper.checkPhoneNumber.
        if (content.getText().toString().length() == 11) {
            sendCode.setBackgroundResource(R.color.main_color_blue);
        } else {
            sendCode.setBackgroundResource(R.color.light_gray);
        }

        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().length() == 11) {
                    sendCode.setBackgroundResource(R.color.main_color_blue);
                } else {
                    sendCode.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * Sends the new number, the code typed for it and oldCode from step one, and the server checks
     * both codes.
     */
    private void change() {
        JSONGet get = new JSONGet(this, this) {
            @Override
            public void onPreExecute() {
                ChangeMyPhoneActivity.this.showWaiting();
            }
        };
        String urlString = ServerIP.CHNAGEINFO + "?userid="
                + user.getUserId() + "&type=" + type + "&value="
                + content.getText().toString().trim() + "&sms_verify="
                + code.getText().toString() + "&oldsms_verify=" + oldCode;
        // Tags the reply as PHONE so getCallback takes the branch that saves the new number.
        get.setResultCode(PHONE);
        get.execute(urlString);
    }

    private void closeKey() {
        int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        getWindow().addFlags(flag);

    }

    /**
     * False while the current number is being verified and true after the first submit passes
     * judge().
     */
    private boolean oldPhoneVerified = false;
    /**
     * Set by the first submit to tell a running countdown thread to finish on its next tick; the
     * thread clears it again.
     */
    private boolean stopCountdown = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeKey();
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.submit:
                // judge() must pass in both steps, so each submit needs a four-character code from
                // a countdown that is still running.
                if (judge()) {
                    if (oldPhoneVerified) {
                        // Compares the untrimmed text with the stored phone, so entering the
                        // current number again is refused before any request is sent.
                        if (!content.getText().toString().equals(user.getPhone())) {
                            change();
                        } else {
                            Toast.makeText(this, "原手机号和新手机号一样",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Step one ends here, and these lines change the form into the new-number
                        // step.
                        oldPhoneVerified = true;
                        // The next tick ends the countdown with message 1, which unlocks content
                        // because oldPhoneVerified is now true and clears yanzm.
                        stopCountdown = true;
                        // The code is kept without any local check and is sent later as
                        // oldsms_verify.
                        oldCode = code.getText().toString();
                        content.setEnabled(true);
                        content.setText("");
                        code.setText("");
                        content.setHint("请输入新手机号");
                        notice.setText("提示: 新手机号验证");
                        // Setting the label at once lets the user ask for the new number's code
                        // without waiting for the old countdown to finish.
                        sendCode.setText("获取验证码");
                    }

                }

                break;
            case R.id.sendyz:
                if (StringHelper.checkPhoneNumber(content.getText().toString()
                        .trim())) {
                    // While a countdown runs, the label shows the seconds left, so no second code
                    // can be requested until message 1 restores this text.
                    if (sendCode.getText().toString().equals("获取验证码")) {
                        JSONGet get = new JSONGet(this, this) {
                            @Override
                            public void onPreExecute() {
                                ChangeMyPhoneActivity.this.showWaiting();
                            }
                        };
                        get.setResultCode(CODE);
                        String ljString = ServerIP.GETYANZM
                                + "?mobile="
                                + content.getText().toString().trim()
                                + "&msgtype=maintenance";
                        get.execute(ljString);
                    }

                } else {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT)
                            .show();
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
            // resultCode is PHONE for the final change and CODE for a code request.
            if (resultCode == PHONE) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("success").equals("1")) {
                        Toast.makeText(this, jsonObject.getString("data"),
                                Toast.LENGTH_SHORT).show();
                        // The trimmed number is stored, matching the value change() sent.
                        user.setPhone(content.getText().toString().trim());

                        UserService.updateUserEntity(user);

                        setResult(RESULT_OK);
                        finish();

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
            } else if (resultCode == CODE) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Here success is read as an int, and 0 means failure; the error text is
                    // posted to the handler as message 3.
                    int success = jsonObject.getInt("success");
                    if (success == 0) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = jsonObject.getString("error_msg");
                        handler.sendMessage(msg);
                    } else {
                        // Locks the field so the number cannot change while its code is still
                        // valid.
                        content.setEnabled(false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            // Records which number got the code; a non-empty yanzm is what judge()
                            // treats as a valid code.
                            yanzm = content.getText().toString().trim();
                            sendCode.setText("剩余" + secound + "秒");
                            // Ticks once per second from secound down to 0. With secound at 3, the
                            // ticks leave it at 2, 1, 0 and -1, and the last tick sends message 1,
                            // which resets it; every earlier tick sends message 0.
                            countdown = new Thread() {
                                public void run() {
                                    try {
                                        for (int i = secound; i >= 0; i--) {
                                            Thread.sleep(1000);
                                            Message msg = new Message();
                                            msg.what = 0;
                                            secound--;
                                            // A stop request forces i to 0, so this tick sends
                                            // message 1 and the loop ends.
                                            if (stopCountdown) {
                                                stopCountdown = false;
                                                i = 0;
                                            }
                                            if (i == 0) {
                                                msg.what = 1;
                                            }
                                            handler.sendMessage(msg);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    super.run();
                                }
                            };
                            countdown.start();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, "您的网速不给力，请稍后重试", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Interrupting makes Thread.sleep throw, which ends the loop so no messages reach a
        // destroyed activity.
        if (countdown != null) {
            countdown.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Passes only when the code is non-empty, exactly four characters long, and its countdown has
     * not ended.
     */
    private boolean judge() {
        if (StringUtils.isEmpty(code.getText().toString())) {
            Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (code.getText().toString().length() != 4) {
            Toast.makeText(this, "请输入验证码的正确长度！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (secound == 0 || yanzm.equals("")) {
            Toast.makeText(this, "验证码已过期！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
