/*
 * Builds a template résumé from the name, position and experience strings in the launching intent,
 * shows it, and lets the user rebuild it, copy it or close the screen. onCreate reads the extras,
 * binds the views, then generates, because generation reads both. The generated text is kept in a
 * field that the copy action reads.
 */
package com.dalrezo.yp_ppt_sign.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvolia.ToastUtil;
import com.selredex.app.R;

/**
 * AI简历生成结果页面
 */
public class AiResumeResultActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvResumeContent;
    /**
     * Last generated text, set only by generateResumeContent and read by copyToClipboard.
     */
    private String resumeContent;

    // 传递的数据
    private String name;
    private String position;
    private String experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_resume_result);

        // Extras must be read before generation, since the template embeds them.
        getIntentData();
        initViews();
        generateResumeContent();
    }

    private void getIntentData() {
        if (getIntent() != null) {
            name = getIntent().getStringExtra("name");
            position = getIntent().getStringExtra("position");
            experience = getIntent().getStringExtra("experience");
        }
    }

    private void initViews() {
        tvResumeContent = findViewById(R.id.tv_resume_content);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_regenerate).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
    }

    /**
     * 生成简历内容
     */
    private void generateResumeContent() {
        // 模拟AI生成简历内容
        StringBuilder sb = new StringBuilder();
        sb.append("【个人信息】\n");
        // A missing extra is null, and StringBuilder appends it as the four letters "null".
        sb.append("姓名: ").append(name).append("\n");
        sb.append("求职意向: ").append(position).append("\n\n");

        sb.append("【专业技能】\n");
        sb.append("• 熟练掌握相关专业技能\n");
        sb.append("• 具备良好的沟通能力和团队协作精神\n");
        sb.append("• 工作认真负责，有较强的执行力\n\n");

        sb.append("【工作经历】\n");
        // TextUtils.isEmpty is true for both null and "", so either one selects the placeholder
        // work entry below.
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

        resumeContent = sb.toString();
        tvResumeContent.setText(resumeContent);
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label is only the clip's description; the pasted text is resumeContent.
        ClipData clip = ClipData.newPlainText("简历内容", resumeContent);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showShort(this, "已复制到剪贴板");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_regenerate) {
            // 重新生成
            generateResumeContent();
            ToastUtil.showShort(this, "已重新生成");
        } else if (id == R.id.btn_copy) {
            copyToClipboard();
        }
    }
}
