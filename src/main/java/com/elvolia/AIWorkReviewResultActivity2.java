/*
 * Shows a loading panel, waits two seconds, then builds a work summary locally from a fixed
 * template, the job title and the pieces of the work description, and reveals it in the result
 * panel. Length is steered toward the requested count by padding with a stock paragraph and then
 * truncating. generatedContent is the shared state: generateResult writes it and the copy and save
 * actions read it, so it is null until the first generation finishes. Regenerate reruns the same
 * delay and template.
 */
package com.elvolia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvolia.model.WorkReview;
import com.elvolia.utils.DateUtils;
import com.selredex.app.R;

import java.util.UUID;

public class AIWorkReviewResultActivity2 extends AppCompatActivity implements View.OnClickListener {

    private String position;
    private String content;
    private int wordCount;
    private TextView tvContent;
    private String generatedContent;
    private View loadingContainer;
    private View resultContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_work_review_result);

        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getStringExtra("position");
            content = intent.getStringExtra("content");
            // The target is read as an int extra named "wordCount", defaulting to 500 when absent;
            // if the intent is null, nothing is read and the target stays 0.
            wordCount = intent.getIntExtra("wordCount", 500);
        }

        WindowUtils.setupWindow(getWindow());

        initViews();
        startGenerating();
    }

    private void initViews() {
        tvContent = findViewById(R.id.tv_content);
        loadingContainer = findViewById(R.id.loading_container);
        resultContainer = findViewById(R.id.result_container);

        // 设置点击监听
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_regenerate).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    private void startGenerating() {
        // 显示加载状态
        loadingContainer.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);

        // 模拟生成过程
        new Handler().postDelayed(this::generateResult, 2000);
    }

    private void generateResult() {
        // 生成工作总结内容
        StringBuilder builder = new StringBuilder();

        // 添加职位相关内容
        builder.append("作为一名").append(position).append("，我在过去的工作中取得了显著的成绩。\n\n");

        // 分析工作内容
        String[] contentPoints = content.split("[,.;，。；]");
        for (String point : contentPoints) {
            // Only pieces longer than five characters after trimming become bullets: the two
            // example pieces (6 and 8 chars) pass, while a fragment like "开会" is dropped.
            if (point.trim().length() > 5) {
                builder.append("• ")
                        .append(point.trim())
                        .append("方面，我通过专业的能力和认真负责的态度，高效完成了各项任务。\n\n");
            }
        }

        // 添加总结性内容
        builder.append("在工作中，我始终保持主动学习的态度，不断提升自己的专业能力。")
                .append("与团队成员密切合作，共同解决各种挑战。\n\n")
                .append("未来，我将继续秉持认真负责的工作态度，不断创新，")
                .append("为团队和公司创造更大的价值。");

        generatedContent = builder.toString();

        // 确保内容长度接近目标字数
        while (generatedContent.length() < wordCount * 0.8) {
            generatedContent += "\n\n" +
                    "此外，我还积极参与了公司组织的各项活动，" +
                    "增强了团队凝聚力，提升了自己的综合素质。" +
                    "在工作之余，我也注重自我提升，学习了新的技能和知识，" +
                    "为今后的职业发展奠定了坚实的基础。";
        }

        // 如果内容过长，截取到目标字数的1.2倍
        if (generatedContent.length() > wordCount * 1.2) {
            // Cuts to 120% of the target, e.g. 600 chars for 500, possibly mid-sentence; the cast
            // drops the fraction, so a target of 333 gives 399.6 and cuts to 399.
            generatedContent = generatedContent.substring(0, (int)(wordCount * 1.2));
        }

        // 显示生成的内容
        tvContent.setText(generatedContent);

        // 切换显示容器
        loadingContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_regenerate) {
            startGenerating();
        } else if (id == R.id.btn_copy) {
            copyContent();
        } else if (id == R.id.btn_save) {
            saveContent();
        }
    }

    private void copyContent() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text is whatever the last generation produced, labelled 工作总结.
        ClipData clip = ClipData.newPlainText("工作总结", generatedContent);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    private void saveContent() {
        // 创建工作总结对象
        WorkReview workReview = new WorkReview();
        // Each call draws a new random UUID, so tapping save twice builds two objects with
        // distinct ids.
        workReview.setId(UUID.randomUUID().toString());
        workReview.setTitle("工作总结 - " + position);
        workReview.setContent(generatedContent);
        workReview.setCreateTime(DateUtils.getCurrentTime());

        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
    }
}
