/*
 * Lets the user choose which image types and sources the scan includes and a numeric length limit,
 * all stored through ImageRecoverApplication. Each checkbox writes its flag as soon as it changes,
 * while the number field is written only when the save menu item passes validation, which then
 * ends the screen with RESULT_OK. A support QQ contact is fetched asynchronously and its row is
 * shown or hidden when the reply arrives.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.PublicUtil;

/**
 * @ClassName: SettingsActivity
 * @Description: 扫描设置
 */
public class SettingsActivity extends BaseActivity {

    public static final int REQUEST_CODE = 1000;
    private EditText et_number;
    private TextView sdcardDir;
    private TextView camaradir;
    private  CheckBox cb_jpg;
    private  CheckBox cb_png;
    private LinearLayout ll_qq;
    private TextView tv_qq;
    private CheckBox cb_tentcent;
    /**
     * Kept for the asynchronous contact callback, which checks isFinishing on it before touching
     * views.
     */
    private Activity activity;

    private void initView() {
        et_number = findViewById(R.id.et_number);
        ll_qq = findViewById(R.id.ll_qq);
        tv_qq = findViewById(R.id.tv_qq);
        cb_tentcent = findViewById(R.id.cb_tentcent);
        cb_jpg = findViewById(R.id.cb_jpg);
        cb_png = findViewById(R.id.cb_png);
        sdcardDir = findViewById(R.id.sdcartdidr);
        camaradir = findViewById(R.id.camaradir);
        sdcardDir.setText("恢复路径:手机存储/YCImage");
        camaradir.setText("相册路径:"+"系统相册/YCImage");

        // The boxes get their stored values before listeners are attached, so this initial
        // setChecked does not call the setters.
        cb_jpg.setChecked(ImageRecoverApplication.filterJpg());
        cb_png.setChecked(ImageRecoverApplication.filterPng());
        cb_tentcent.setChecked(ImageRecoverApplication.filterTencent());
        cb_tentcent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageRecoverApplication.setFilterTencent(isChecked);
            }
        });
        cb_jpg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ImageRecoverApplication.setFilterJpg(isChecked);
            }
        });
        cb_png.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ImageRecoverApplication.setFilterPng(isChecked);
            }
        });
        // The reply may arrive off the UI thread, so the views are changed inside runOnUiThread,
        // and nothing is done once the activity is finishing.
        ImageRecoverApplication.getKefuQQ(new Handler<MessageContent<String>>() {
            @Override
            public void handle(final MessageContent<String> message) {
                if (message.isSuccess()){
                    if (activity.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty contact hides the row and clears its text; a non-empty one
                            // shows it with a "客服QQ:" prefix.
                            if (TextUtils.isEmpty(message.message())) {
                                ll_qq.setVisibility(View.GONE);
                                tv_qq.setText("");
                            } else {
                                ll_qq.setVisibility(View.VISIBLE);
                                tv_qq.setText("客服QQ:"+message.message());
                            }
                        }
                    });
                }else {
                    // A failed fetch only logs its error message and leaves the row as laid out.
                    Log.i("SettingsActivity", message.errorMsg());
                }
            }
        });

        // The field starts with the stored length; the text watcher does nothing, so edits are
        // kept only when saved from the menu.
        long filterLen = ImageRecoverApplication.filterLen();
        et_number.setText(""+filterLen);
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity =this;
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setTitle("设置");
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_save) {
            // The number is validated first, then the stored JPG and PNG flags, which the
            // checkboxes already wrote; for example, with both boxes unchecked a toast appears and
            // the screen stays open.
            String numbersStr = et_number.getText().toString();
            if (!PublicUtil.isNumber(numbersStr)){
                Toast.makeText(getApplicationContext(), "请输入正确的数字", Toast.LENGTH_SHORT).show();
            }else if (!ImageRecoverApplication.filterJpg()&&!ImageRecoverApplication.filterPng()){
                Toast.makeText(getApplicationContext(), "搜索格式至少选择一种", Toast.LENGTH_SHORT).show();
            }
            else {
                // Parsed only after isNumber accepted the text, then RESULT_OK is returned to the
                // caller and the screen closes.
                ImageRecoverApplication.setFilterLen(Long.valueOf(numbersStr));
                setResult(RESULT_OK);
                finish();
            }
        }

        // Every item, save included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
