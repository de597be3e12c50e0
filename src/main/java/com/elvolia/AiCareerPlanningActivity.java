/*
 * Collects a career-planning questionnaire (education, work experience, skills, MBTI) and hands
 * the trimmed answers to AiCareerPlanningResultActivity as string extras. The hand-off happens
 * only after the login/VIP gate passes and the first three fields are non-empty. onCreate inflates
 * the layout, binds views in initViews and only then wires listeners in initListeners, because the
 * listeners attach to the views initViews looks up. A text watcher on the education field keeps a
 * live character counter in step with its content.
 */
package com.elvolia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.app.R;
import com.selredex.app.utils.VipManager;

import java.util.HashMap;
import java.util.Map;

/**
 * AI职业规划书制作页面
 */
public class AiCareerPlanningActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etEducationBackground;
    private EditText etWorkExperience;
    private EditText etSkills;
    private EditText etMbti;
    /**
     * Shows the education field's length. updateEducationWordCount rewrites it after every edit,
     * and until the first edit it keeps whatever text the layout gives it.
     */
    private TextView tvEducationWordCount;
    private TextView btnGenerate;
    private LinearLayout llClearEducation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_career_planning);
        
        WindowUtils.setupWindow(getWindow());
        
        initViews();
        // Must run after initViews, otherwise ivBack, btnGenerate and etEducationBackground are
        // still null and attaching listeners throws NullPointerException.
        initListeners();
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        etEducationBackground = findViewById(R.id.et_education_background);
        etWorkExperience = findViewById(R.id.et_work_experience);
        etSkills = findViewById(R.id.et_skills);
        etMbti = findViewById(R.id.et_mbti);
        tvEducationWordCount = findViewById(R.id.tv_education_word_count);
        btnGenerate = findViewById(R.id.btn_generate);
    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
        btnGenerate.setOnClickListener(this);
        
        // 教育背景输入框文本变化监听
        etEducationBackground.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged is used, so the counter reflects the field's final text
                // after each change, including pastes and deletions.
                updateEducationWordCount(s.toString());
            }
        });
    }

    private void updateEducationWordCount(String text) {
        // Counts UTF-16 chars of the untrimmed text, so spaces and newlines count too; for example
        // "本科 计算机" gives 6.
        int count = text.length();
        tvEducationWordCount.setText("字数 " + count);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_generate) {
            generateCareerPlanning();
        }
    }

    private void generateCareerPlanning() {
        // 检查VIP权限和登录状态
        if (!VipManager.Companion.getInstance().checkLoginAndVipPermission(this)) {
            return;
        }
        
        String educationBackground = etEducationBackground.getText().toString().trim();
        String workExperience = etWorkExperience.getText().toString().trim();
        String skills = etSkills.getText().toString().trim();
        // MBTI is optional: it is trimmed and passed along even when empty, so the result page can
        // receive "".
        String mbti = etMbti.getText().toString().trim();

        // 验证必填字段
        if (educationBackground.isEmpty()) {
            showToast("请输入教育背景");
            return;
        }

        if (workExperience.isEmpty()) {
            showToast("请输入工作经验");
            return;
        }

        if (skills.isEmpty()) {
            showToast("请输入个人技能");
            return;
        }

        // 创建数据Map
        Map<String, String> careerPlanningData = new HashMap<>();
        careerPlanningData.put("educationBackground", educationBackground);
        careerPlanningData.put("workExperience", workExperience);
        careerPlanningData.put("skills", skills);
        careerPlanningData.put("mbti", mbti);

        // 跳转到AI生成结果页面
        Intent intent = new Intent(this, AiCareerPlanningResultActivity.class);
        // 传递数据
        intent.putExtra("educationBackground", educationBackground);
        intent.putExtra("workExperience", workExperience);
        intent.putExtra("skills", skills);
        intent.putExtra("mbti", mbti);
        startActivity(intent);

        // The toast is raised after startActivity, so it may appear over the result page.
        showToast("开始生成职业规划书...");
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
}
