/*
 * Shows a resume built from a fixed template filled with the name, position and experience extras,
 * and offers regenerate and copy. onCreate reads the extras first, then binds views, then builds
 * the text, since building needs both the fields and tvResumeContent. The built string is kept in
 * resumeContent so the copy button places exactly what is displayed on the clipboard.
 */
package com.elvolia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.app.R;

public class AiResumeResultActivity2 extends AppCompatActivity implements View.OnClickListener {

    private TextView tvResumeContent;
    private String name;
    private String position;
    private String experience;
    private String resumeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_resume_result);
        
        WindowUtils.setupWindow(getWindow());
        
        getIntentData();
        initViews();
        generateResumeContent();
    }

    private void getIntentData() {
        // If an extra is absent, its field stays null. StringBuilder then writes a null name or
        // position as the text "null".
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
            position = getIntent().getStringExtra("position");
            experience = getIntent().getStringExtra("experience");
        }
    }

    private void initViews() {
        tvResumeContent = findViewById(R.id.tv_resume_content);

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(this);

        // 重新生成按钮
        findViewById(R.id.btn_regenerate).setOnClickListener(this);

        // 复制按钮
        findViewById(R.id.btn_copy).setOnClickListener(this);
    }

    /**
     * Only name, position and experience vary; every other line is fixed text, so the same extras
     * always give the same resume.
     */
    private void generateResumeContent() {
        // 生成简历内容
        StringBuilder sb = new StringBuilder();
        
        sb.append("【个人信息】\n");
        sb.append("姓名: ").append(name).append("\n");
        sb.append("求职意向: ").append(position).append("\n\n");
        
        sb.append("【专业技能】\n");
        sb.append("• 熟练掌握相关专业技能\n");
        sb.append("• 具备良好的沟通能力和团队协作精神\n");
        sb.append("• 工作认真负责，有较强的执行力\n\n");
        
        sb.append("【工作经历】\n");
        // When experience is null or empty, a placeholder entry is written instead, reusing the
        // position as the job title.
        if (!TextUtils.isEmpty(experience)) {
            sb.append(experience).append("\n\n");
        } else {
            sb.append("• XX公司 (2020年-至今)\n");
            sb.append("  职位: ").append(position).append("\n");
            sb.append("  负责项目开发与维护工作\n\n");
        }
        
        sb.append("【教育背景】\n");
        sb.append("• XX大学 本科 (2016-2020)\n");
        sb.append("  专业: 计算机科学与技术\n\n");
        
        sb.append("【自我评价】\n");
        sb.append("热爱学习，勇于创新，具有良好的职业素养和团队合作精神。");
        sb.append("工作中认真负责，善于沟通，能够高效完成任务。");

        // Stored so copyToClipboard sends the same string that is on screen.
        resumeContent = sb.toString();
        tvResumeContent.setText(resumeContent);
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = 
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = 
                ClipData.newPlainText("简历内容", resumeContent);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showShort(this, "已复制到剪贴板");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_regenerate) {
            // Regenerating rebuilds from unchanged fields, so the displayed text stays the same.
            generateResumeContent();
            ToastUtil.showShort(this, "已重新生成");
        } else if (id == R.id.btn_copy) {
            copyToClipboard();
        }
    }
}
