/*
 * Builds an essay request from a word count, a title, a single-choice education stage and a
 * single-choice essay style, then opens AiEssayResultActivity with those values. Each choice group
 * is a list of TextViews acting like radio buttons. A tap stores the tapped view's visible text as
 * the selection and restyles the whole group. When the stored text is "自定义", a matching EditText
 * is shown and its typed value replaces the label at send time. Generation first passes the
 * login/VIP gate, then validateInput, and only then reads and sends the values.
 */
package com.elvolia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selredex.app.R;
import com.selredex.app.utils.VipManager;
import com.selredex.app.view.SoundEffectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI写作文页面
 */
public class AiEssayActivity extends AppCompatActivity implements View.OnClickListener {
    // UI组件
    private EditText etWordCount;
    private EditText etEssayTitle;
    private EditText etCustomEdu;
    private EditText etCustomStyle;

    // 教育阶段选项
    private TextView tvPrimary;
    private TextView tvJunior;
    private TextView tvSenior;
    private TextView tvCollege;
    private TextView tvCustomEdu;

    // 作文体裁选项
    private TextView tvNarrative;
    private TextView tvExpository;
    private TextView tvPractical;
    private TextView tvArgumentative;
    private TextView tvNovel;
    private TextView tvProse;
    private TextView tvCustomStyle;

    // 按钮
    private TextView btnGenerate;
    private ImageView ivBack;

    // 状态管理
    private String selectedEducationLevel = "自定义";
    private String selectedEssayStyle = "";
    /**
     * These lists let onClick and the update methods treat each group by iteration. Because
     * selection is matched by visible text, two options sharing a label would both appear
     * selected.
     */
    private List<TextView> educationLevelViews = new ArrayList<>();
    private List<TextView> essayStyleViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_essay);

        WindowUtils.setupWindow(getWindow());

        // 初始化视图
        initViews();
        // 设置监听器
        setupListeners();
        // 更新选项选中状态
        updateEducationLevelSelection("自定义");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 输入框
        etWordCount = findViewById(R.id.et_word_count);
        etEssayTitle = findViewById(R.id.et_essay_title);
        etCustomEdu = findViewById(R.id.et_custom_edu);
        etCustomStyle = findViewById(R.id.et_custom_style);

        // 教育阶段选项
        tvPrimary = findViewById(R.id.tv_primary);
        tvJunior = findViewById(R.id.tv_junior);
        tvSenior = findViewById(R.id.tv_senior);
        tvCollege = findViewById(R.id.tv_college);
        tvCustomEdu = findViewById(R.id.tv_custom_edu);

        // 添加到列表中便于统一管理
        educationLevelViews.add(tvPrimary);
        educationLevelViews.add(tvJunior);
        educationLevelViews.add(tvSenior);
        educationLevelViews.add(tvCollege);
        educationLevelViews.add(tvCustomEdu);

        // 作文体裁选项
        tvNarrative = findViewById(R.id.tv_narrative);
        tvExpository = findViewById(R.id.tv_expository);
        tvPractical = findViewById(R.id.tv_practical);
        tvArgumentative = findViewById(R.id.tv_argumentative);
        tvNovel = findViewById(R.id.tv_novel);
        tvProse = findViewById(R.id.tv_prose);
        tvCustomStyle = findViewById(R.id.tv_custom_style);

        // 添加到列表中便于统一管理
        essayStyleViews.add(tvNarrative);
        essayStyleViews.add(tvExpository);
        essayStyleViews.add(tvPractical);
        essayStyleViews.add(tvArgumentative);
        essayStyleViews.add(tvNovel);
        essayStyleViews.add(tvProse);
        essayStyleViews.add(tvCustomStyle);

        // 按钮
        btnGenerate = findViewById(R.id.btn_generate);
        ivBack = findViewById(R.id.iv_back);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 返回按钮
        ivBack.setOnClickListener(this);

        // 教育阶段选项点击
        for (TextView view : educationLevelViews) {
            view.setOnClickListener(this);
        }

        // 作文体裁选项点击
        for (TextView view : essayStyleViews) {
            view.setOnClickListener(this);
        }

        // 生成按钮
        btnGenerate.setOnClickListener(this);
    }

    /**
     * 实现View.OnClickListener接口
     */
    @Override
    public void onClick(View v) {
        // The click sound plays for every click, including back and generate, before the click is
        // dispatched.
        SoundEffectManager.INSTANCE.playClick();
        int viewId = v.getId();

        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.btn_generate) {
            generateEssay();
        } else {
            // 检查是否是教育阶段选项
            for (TextView view : educationLevelViews) {
                if (viewId == view.getId()) {
                    updateEducationLevelSelection(view.getText().toString());
                    return;
                }
            }

            // 检查是否是作文体裁选项
            for (TextView view : essayStyleViews) {
                if (viewId == view.getId()) {
                    updateEssayStyleSelection(view.getText().toString());
                    return;
                }
            }
        }
    }

    /**
     * 更新教育阶段选中状态
     */
    private void updateEducationLevelSelection(String level) {
        // Works as single-select: the view whose text equals level gets the selected background
        // and red text, and every other view is reset. For example, tapping an option labelled
        // "初中" stores "初中" and hides the custom box.
        selectedEducationLevel = level;
        for (TextView view : educationLevelViews) {
            if (view.getText().toString().equals(level)) {
                // 选中状态
                view.setBackgroundResource(R.drawable.bg_selected_item);
                view.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            } else {
                // 未选中状态
                view.setBackgroundResource(R.drawable.bg_edit_text);
                view.setTextColor(getResources().getColor(R.color.text_primary));
            }
        }

        // 特殊处理自定义选项的输入框显示
        if ("自定义".equals(level)) {
            etCustomEdu.setVisibility(View.VISIBLE);
        } else {
            etCustomEdu.setVisibility(View.GONE);
        }
    }

    /**
     * 更新作文体裁选中状态
     */
    private void updateEssayStyleSelection(String style) {
        selectedEssayStyle = style;
        for (TextView view : essayStyleViews) {
            if (view.getText().toString().equals(style)) {
                // 选中状态
                view.setBackgroundResource(R.drawable.bg_selected_item);
                view.setTextColor(getResources().getColor(android.R.color.holo_red_light));
            } else {
                // 未选中状态
                view.setBackgroundResource(R.drawable.bg_edit_text);
                view.setTextColor(getResources().getColor(R.color.text_primary));
            }
        }

        // 特殊处理自定义选项的输入框显示
        if ("自定义".equals(style)) {
            etCustomStyle.setVisibility(View.VISIBLE);
        } else {
            etCustomStyle.setVisibility(View.GONE);
        }
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // 验证作文字数
        String wordCountStr = etWordCount.getText().toString().trim();
        if (TextUtils.isEmpty(wordCountStr)) {
            Toast.makeText(this, "请输入作文字数", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 验证字数范围：1-2000
        try {
            // "800" passes and "0" or "2500" are rejected by the range check. "abc", or
            // "99999999999" (beyond int range), throws NumberFormatException and leads to the
            // valid-number toast instead.
            int wordCount = Integer.parseInt(wordCountStr);
            if (wordCount <= 0 || wordCount > 2000) {
                Toast.makeText(this, "字数需要在1-2000之间", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入有效的字数", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 验证作文题目
        String essayTitle = etEssayTitle.getText().toString().trim();
        if (TextUtils.isEmpty(essayTitle)) {
            Toast.makeText(this, "请输入作文题目", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 验证作文体裁
        if (TextUtils.isEmpty(selectedEssayStyle)) {
            Toast.makeText(this, "请选择作文体裁", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 验证教育阶段
        if ("自定义".equals(selectedEducationLevel)) {
            String customEdu = etCustomEdu.getText().toString().trim();
            if (TextUtils.isEmpty(customEdu)) {
                Toast.makeText(this, "请输入自定义教育阶段", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // 验证自定义作文体裁
        if ("自定义".equals(selectedEssayStyle)) {
            String customStyle = etCustomStyle.getText().toString().trim();
            if (TextUtils.isEmpty(customStyle)) {
                Toast.makeText(this, "请输入自定义作文体裁", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * 生成作文
     */
    private void generateEssay() {
        // 检查VIP权限和登录状态
        if (!VipManager.Companion.getInstance().checkLoginAndVipPermission(this)) {
            return;
        }
        
        // Validation comes after the gate, so a user who fails the gate never sees input prompts.
        if (!validateInput()) {
            return;
        }

        // 获取表单值
        String wordCount = etWordCount.getText().toString().trim();
        String essayTitle = etEssayTitle.getText().toString().trim();
        // With "自定义" selected and "研究生" typed, the value sent is "研究生"; otherwise the tapped label
        // itself is sent.
        String educationLevel = "自定义".equals(selectedEducationLevel) ?
                etCustomEdu.getText().toString().trim() : selectedEducationLevel;
        String essayStyle = "自定义".equals(selectedEssayStyle) ?
                etCustomStyle.getText().toString().trim() : selectedEssayStyle;

        // 创建数据Map
        Map<String, String> essayData = new HashMap<>();
        essayData.put("wordCount", wordCount);
        essayData.put("title", essayTitle);
        essayData.put("educationLevel", educationLevel);
        essayData.put("essayStyle", essayStyle);

        // 显示提示消息
        Toast.makeText(this, "正在生成作文，请稍候...", Toast.LENGTH_SHORT).show();
        // 跳转到结果显示页面
        Intent intent = new Intent(this, AiEssayResultActivity.class);
        // The extra keys differ from the form's names (carrier=style, number=word count,
        // phase=stage). The word count is sent as the validated string, not as an int.
        intent.putExtra("carrier", essayStyle);
        intent.putExtra("number", wordCount);
        intent.putExtra("phase", educationLevel);
        intent.putExtra("title", essayTitle);
        startActivity(intent);
    }
}
