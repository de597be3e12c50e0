/*
 * Collects a job title, a description of work done and a target length, shows a live character
 * count under the first two fields, and launches a result screen with the validated values. Clicks
 * from the back icon, the generate button, the two clear areas and the history link all pass
 * through the single onClick switch. Generation first requires the login and VIP check, then
 * validates each field in order and stops at the first failure with a toast. Both the history
 * screen and the result screen receive the type tag "work_review".
 */
package com.elvolia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.app.R;
import com.selredex.app.activity.ai.ElvoLiaHistoryActivity;
import com.selredex.app.utils.VipManager;

public class AIWorkReviewActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etPosition;
    private EditText etWorkContent;
    private EditText etResultWordCount;
    private TextView tvPositionWordCount;
    private TextView tvContentWordCount;
    private TextView btnGenerate;
    private View llClearPosition;
    private View llClearContent;
    private TextView tvHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_work_review);
        WindowUtils.setupWindow(getWindow());


        // initViews must run first because initListeners attaches listeners to the views it
        // assigns; reversing the order would dereference null fields.
        initViews();
        initListeners();
    }

    private void initViews() {
        etPosition = findViewById(R.id.et_position);
        etWorkContent = findViewById(R.id.et_work_content);
        etResultWordCount = findViewById(R.id.et_result_word_count);
        tvPositionWordCount = findViewById(R.id.tv_position_word_count);
        tvContentWordCount = findViewById(R.id.tv_content_word_count);
        btnGenerate = findViewById(R.id.btn_generate);
        llClearPosition = findViewById(R.id.ll_clear_position);
        llClearContent = findViewById(R.id.ll_clear_content);
        tvHistory = findViewById(R.id.tv_history);

        // 设置返回按钮点击事件
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void initListeners() {
        // 设置点击监听
        btnGenerate.setOnClickListener(this);
        llClearPosition.setOnClickListener(this);
        llClearContent.setOnClickListener(this);
        tvHistory.setOnClickListener(this);

        // 设置文本变化监听，用于更新字数统计
        etPosition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Fires after every edit, including the setText("") done by the clear buttons, so
            // clearing a field also resets its counter to 字数 0.
            @Override
            public void afterTextChanged(Editable s) {
                updateWordCount(s, tvPositionWordCount);
            }
        });

        etWorkContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateWordCount(s, tvContentWordCount);
            }
        });
    }

    /**
     * Counts UTF-16 chars of the raw, untrimmed text, so spaces and newlines are included: "销售 经理"
     * gives 字数 5.
     */
    private void updateWordCount(Editable editable, TextView textView) {
        String text = editable.toString();
        int count = text.length();
        textView.setText("字数 " + count);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click whose id matches no branch is ignored.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_generate) {
            generateWorkReview();
        } else if (id == R.id.ll_clear_position) {
            etPosition.setText("");
        } else if (id == R.id.ll_clear_content) {
            etWorkContent.setText("");
        } else if (id == R.id.tv_history) {
            // 打开历史记录页面
            Intent intent = new Intent(this, ElvoLiaHistoryActivity.class);
            // Uses the same type tag as the generate path below.
            intent.putExtra("type", "work_review");
            startActivity(intent);
        }
    }

    private void generateWorkReview() {
        // 检查登录状态和VIP权限
        if (!VipManager.Companion.getInstance().checkLoginAndVipPermission(this)) {
            // Returns with no toast of its own when the check fails.
            return;
        }
        
        // Inputs are trimmed, so a field holding only spaces counts as empty and is rejected
        // below.
        String position = etPosition.getText().toString().trim();
        String content = etWorkContent.getText().toString().trim();
        String resultWordCountStr = etResultWordCount.getText().toString().trim();

        // 验证输入
        if (position.isEmpty()) {
            Toast.makeText(this, "请输入职位", Toast.LENGTH_SHORT).show();
            return;
        }

        if (content.isEmpty()) {
            Toast.makeText(this, "请输入工作内容", Toast.LENGTH_SHORT).show();
            return;
        }

        if (resultWordCountStr.isEmpty()) {
            Toast.makeText(this, "请输入结果字数", Toast.LENGTH_SHORT).show();
            return;
        }

        int resultWordCount;
        try {
            // parseInt rejects decimals, inner spaces and values beyond int range, so "12.5" or
            // "99999999999" land in the catch, while "-3" and "0" parse and are stopped by the
            // positive check.
            resultWordCount = Integer.parseInt(resultWordCountStr);
            if (resultWordCount <= 0) {
                Toast.makeText(this, "字数必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入有效的字数", Toast.LENGTH_SHORT).show();
            return;
        }

        // 跳转到工作总结生成页面
        Intent intent = new Intent(AIWorkReviewActivity.this, AiWorkReviewResultActivity.class);
        intent.putExtra("type", "work_review");
        intent.putExtra("position", position);
        intent.putExtra("content", content);
        // The count travels as a String under "number", e.g. 800 becomes "800", so a receiver has
        // to read it with getStringExtra rather than getIntExtra.
        intent.putExtra("number", resultWordCount + "");
        startActivity(intent);
    }
}
