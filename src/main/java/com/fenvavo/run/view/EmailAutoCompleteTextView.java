/*
 * An email input that, once at least one character is typed, offers the typed part before @ joined
 * to each of a fixed list of common domains. The candidate list is rebuilt on each filter pass,
 * and the standard prefix filtering then narrows it by whatever was typed after @.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框：按已输入的 @ 前部分补全常用邮箱后缀
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {
            "qq.com", "163.com", "126.com", "sina.com", "sohu.com", "139.com",
            "gmail.com", "hotmail.com", "outlook.com", "yahoo.com", "foxmail.com"};

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A threshold of 1 starts suggestions from the first typed character.
        setThreshold(1);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // 候选为 "前缀@后缀"，列表自带的前缀过滤再按已输入的后缀部分筛选
        String input = text.toString();
        int at = input.indexOf('@');
        // Only the text before the first @ is used, or all of the text when there is no @.
        String name = at < 0 ? input : input.substring(0, at);
        List<String> emails = new ArrayList<>();
        if (!name.isEmpty()) {
            for (String domain : DOMAINS) {
                emails.add(name + "@" + domain);
            }
        }
        // A new adapter is set on each pass, so the candidates always match the current name; an
        // empty name gives an empty list.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, emails));
        super.performFiltering(text, keyCode);
    }
}
