/*
 * Resume request form: collects name, target position and optional experience, then opens
 * AiResumeResultActivity with the trimmed values. onClick routes the back and generate buttons.
 * Submission runs the login/VIP gate first and then validateForm, which requires name and
 * position.
 */
package com.elvolia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.app.R;
import com.selredex.app.utils.VipManager;

public class AiResumeFormActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etPosition;
    private EditText etExperience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_resume_form);
        
        WindowUtils.setupWindow(getWindow());
        
        initViews();
    }

    private void initViews() {
        etName = findViewById(R.id.et_name);
        etPosition = findViewById(R.id.et_position);
        etExperience = findViewById(R.id.et_experience);

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(this);

        // 生成按钮
        findViewById(R.id.btn_generate).setOnClickListener(this);
    }

    /**
     * 验证表单数据
     */
    private boolean validateForm() {
        String name = etName.getText().toString().trim();
        String position = etPosition.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(position)) {
            Toast.makeText(this, "请输入目标职位", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        // The gate comes before validation, so prompts for empty fields appear only for users who
        // pass it.
        if (!VipManager.Companion.getInstance().checkLoginAndVipPermission(this)) {
            return;
        }
        if (!validateForm()) {
            return;
        }

        // The fields are read again here with the same trim, so the values match what validateForm
        // accepted.
        String name = etName.getText().toString().trim();
        String position = etPosition.getText().toString().trim();
        String experience = etExperience.getText().toString().trim();

        // 跳转到简历结果页面
        Intent intent = new Intent(this, AiResumeResultActivity.class);
        // These keys must match the names AiResumeResultActivity reads.
        intent.putExtra("name", name);
        intent.putExtra("position", position);
        intent.putExtra("experience", experience);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_generate) {
            submitForm();
        }
    }
}
