/*
 * Builds an activity sign-up form and, unless a SignUser is passed in, submits it to join a group
 * activity. initData reads each declared field of an ActivityJoinInfo, taken from the intent or
 * parsed from the group's JSON form. It keeps the fields that are non-null, not "0" and labelled,
 * and orders them by a fixed key list into shownKeys and formItems. With a SignUser the form is
 * read-only and shows that user's stored answers. Otherwise, taps open edit or choice dialogs that
 * write a per-field string plus the matching FormItem, and the join button validates those strings
 * before sending each FormItem as a parameter.
 */
package com.fenvavo.run.activity.discover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.SimpleViewHolder;
import com.fenvavo.run.adapter.ListAdapter;
import com.fenvavo.run.entity.ActivityJoinInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupActivity;
import com.fenvavo.run.entity.SignUser;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.squareup.okhttp.Response;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import io.chgocn.plug.util.AppManager;

/**
 * The edit and choice dialogs share the editText and dialog fields, and each newly opened dialog
 * overwrites them, so saving or picking always acts on the most recently opened dialog.
 */
public class GroupActivityJoinInfoActivity extends BaseActivity {

    /**
     * Renders formItems; a list position equals the index of the same key in shownKeys because
     * initData fills both lists together in one loop.
     */
    private ListAdapter<FormItem> adapter;

    private ListView listView;

    /**
     * Form definition; fields holding null or the string "0" are left off the form, "1" means
     * asked but unanswered, and any other value is a stored answer.
     */
    private ActivityJoinInfo joinInfo;

    /**
     * Field names kept from joinInfo in declaration order, without duplicates; presentValues
     * holds, at the same index, "" or the stored answer.
     */
    private ArrayList<String> presentKeys = new ArrayList<>();
    /**
     * The kept keys reordered by sortedKeys; ListView position n maps to shownKeys.get(n), and
     * validateForm checks only keys listed here.
     */
    private ArrayList<String> shownKeys = new ArrayList<>();
    private ArrayList<String> presentValues = new ArrayList<>();
    /**
     * One FormItem per shown key, in the same order as shownKeys; on join each item's key and
     * value become a request parameter.
     */
    private ArrayList<FormItem> formItems = new ArrayList<>();

    /**
     * Maps each supported field name to its label; a joinInfo field whose name is not a key here
     * is never shown, whatever its value.
     */
    private HashMap<String, String> fieldLabels;

    /** 是否传入了报名用户信息（只读展示） */
    private boolean fromSignUser;

    /** 传入的报名用户，用于展示头像、昵称等 */
    private SignUser signUser;

    // 可变的表单项
    /** 用户名 */
    private String nameValue = "";
    /** 性别 */
    private String sexValue = "";
    /** 手机号 */
    private String phoneValue = "";
    /** 身份证号码 */
    private String idNumValue = "";
    /** 血型 */
    private String bloodValue = "";
    /** 衣服尺码 */
    private String sizeValue = "";
    /** 紧急联系人姓名 */
    private String urgentNameValue = "";
    /** 紧急联系人电话号码 */
    private String urgentPhoneValue = "";

    /**
     * EditText of the latest edit dialog; the editor-action listener and saveEditValue read it, so
     * showEditDialog sets it before either can run.
     */
    private EditText editText;

    /**
     * Replaced on each edit dialog with a single MaxLengthFilter sized for the field: 18 for names
     * and the ID number, 11 for phone numbers.
     */
    private InputFilter[] inputFilters;

    /**
     * Most recently shown edit or choice dialog; saving a value or picking an option dismisses it
     * through this field.
     */
    private AlertDialog dialog;

    private Button joinButton;

    /**
     * Stays null when the intent has no extras; the join request reads its ids, and a successful
     * reply updates its type and total.
     */
    private GroupActivity group;

    private ApiCallback callback = new ApiCallback(this) {
        @Override
        protected void onBeforeResponse(Response request) {
            // Clears the progress shown by the join click before the response is dispatched.
            hiddenProgress();
        }

        @Override
        protected void onSuccess(Response request, JSONObject jObject) {
            // Dispatches on the request tag cast to String; only "group.joinActivity", the same
            // name passed to getRequestMap in the join handler, is handled, so any other tag does
            // nothing.
            switch ((String) request.request().tag()) {
                case "group.joinActivity": {
                    AppContext.showToastShort(R.string.toast_join_activity_success);
                    // Marks the group as joined locally and bumps its member total, e.g. "12"
                    // becomes "13"; Integer.valueOf expects the total as a decimal string.
                    group.setType("1");
                    group.setTotal(String.valueOf(Integer.valueOf(group.getTotal()) + 1));
                    // The updated group is posted through EventBus with code 3 so subscribers can
                    // refresh their copy.
                    Event.GroupActivityEvent event = new Event.GroupActivityEvent();
                    event.groupActivities.add(group);
                    event.code = 3;
                    EventBus.getDefault().post(event);
                    // Finishes GroupActivityActivity through AppManager and then this screen, so
                    // neither remains open after a successful join.
                    AppManager.getAppManager().finishActivity(GroupActivityActivity.class);
                    AppManager.getAppManager().finishActivity(GroupActivityJoinInfoActivity.this);
                    break;
                }
            }
        }
    };


    @Override
    protected int getLayoutId() { return R.layout.activity_group_activity_joininfo; }

    /**
     * The intent carries no extras; initData reads "groupActivity", "activityJoinInfo" and
     * "signUser", so callers add the ones they need before starting it.
     */
    public static Intent createIntent() {
        return new RouteBuilder("discover.GROUP_ACTIVITY_JOININFO").toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, because the views read formItems, shownKeys,
        // fromSignUser and signUser that it fills.
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        fieldLabels = new HashMap<>();
        fieldLabels.put("name", "姓名");
        fieldLabels.put("sex",  "性别");
        fieldLabels.put("phone", "手机号");
        fieldLabels.put("idNum", "身份证号");
        fieldLabels.put("blood", "血型");
        fieldLabels.put("size", "衣服尺码");
        fieldLabels.put("urgentName", "紧急联系人");
        fieldLabels.put("urgentPhone", "联系人电话");

        // A missing "groupActivity" extra leaves group null.
        if (getIntent().getExtras() != null) {
            group = (GroupActivity) getIntent().getExtras().get("groupActivity");
        }

        // Without a passed ActivityJoinInfo, the group's JSON form is the fallback; with neither,
        // a toast is shown and initData returns early, leaving every list empty so the form has no
        // rows.
        joinInfo = getIntent().getParcelableExtra("activityJoinInfo");
        if (joinInfo == null) {
            if (group == null || group.getForm() == null || group.getForm().isEmpty()) {
                AppContext.showToast("请联系团长活动错误");
                return;
            }
        }
        // Reached only with a non-null joinInfo or a group whose form string is non-empty, which
        // fastjson parses into ActivityJoinInfo.
        joinInfo = joinInfo == null ? JSON.parseObject(group.getForm(), ActivityJoinInfo.class) : joinInfo;

        // A non-null signUser switches the whole screen to read-only mode through fromSignUser.
        signUser = getIntent().getParcelableExtra("signUser");
        fromSignUser = signUser != null;

        // Only fields declared directly on joinInfo's class are scanned, not inherited ones;
        // setAccessible lets private fields be read.
        Field[] fields = joinInfo.getClass().getDeclaredFields();
        for (int  i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            try {
                // Example: name="1", sex="0", size="M" declared in that order gives presentKeys
                // [name, size] and presentValues ["", "M"], and sex is dropped. equals is called
                // on the Object, so a non-String value never counts as "0".
                if (field.get(joinInfo) != null && !field.get(joinInfo).equals("0") && fieldLabels.containsKey(field.getName()) &&
                        !presentKeys.contains(field.getName())) {
                    presentKeys.add(field.getName());
                    // 值为"1"时只表示该项需要填写，其它值作为已填内容保存
                    presentValues.add(field.get(joinInfo).equals("1") ? "" : String.valueOf(field.get(joinInfo)));
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is skipped after its stack trace is printed, so the
                // form simply lacks that row.
                e.printStackTrace();
            }
        }

        // Fixes display order regardless of declaration order, e.g. presentKeys [phone, name]
        // yields rows name then phone; it lists every key in fieldLabels.
        String[] sortedKeys = new String[]{"name", "sex", "phone", "idNum", "blood", "size", "urgentName", "urgentPhone"};
        for (String key : sortedKeys) {
            // presentKeys has no duplicates, so at most one index matches, and i is that index
            // into presentValues.
            for (int i = 0; i < presentKeys.size(); i++) {
                if (presentKeys.get(i).equals(key)) {
                    shownKeys.add(key);
                    FormItem item = new FormItem();
                    item.setName(fieldLabels.get(key));
                    item.setKey(key);
                    // Stored answers are copied only in read-only mode; in edit mode rows start
                    // with null values and the per-field strings start empty, so nothing is
                    // prefilled for editing.
                    if (fromSignUser) {
                        // Takes the value at the same index as the key in presentKeys. presentValues
                        // lines up with presentKeys, since a field carrying "1" adds an empty value.
                        item.setValue(presentValues.get(i));
                    }
                    formItems.add(item);
                }
            }
        }
    }

    private void initViews() {
        setTitle(R.string.group_activity_join_title);
        listView = findViewById(R.id.listview);

        RelativeLayout rlAvatar = findViewById(R.id.rl_avatar);
        ImageView ivAvatar = findViewById(R.id.avatar);
        TextView tvName = findViewById(R.id.name);
        ImageView ivGender = findViewById(R.id.iv_gender);
        TextView tvKsid = findViewById(R.id.tv_ksid);
        TextView tvNameTip = findViewById(R.id.name_tip);

        // Binds label and value per row; in read-only mode each row also hides name_icon and
        // width10 and shows width16.
        adapter = new ListAdapter<FormItem>(this, R.layout.item_activity_join_info, formItems) {
            @Override
            public void convert(SimpleViewHolder helper, FormItem item) {
                helper.setText(R.id.title, item.getName());
                helper.setText(R.id.value, item.getValue());

                if (fromSignUser) {
                    helper.getView(R.id.name_icon).setVisibility(View.GONE);
                    helper.getView(R.id.width10).setVisibility(View.GONE);
                    helper.getView(R.id.width16).setVisibility(View.VISIBLE);
                }
            }
        };
        listView.setAdapter(adapter);

        joinButton = findViewById(R.id.btn_join);
        // Read-only mode: no join button or name tip, and the profile header shows the passed
        // user's avatar, gender icon, nickname and Ksid.
        if (fromSignUser) {
            joinButton.setVisibility(View.GONE);
            tvNameTip.setVisibility(View.GONE);

            // Backslashes are stripped from the avatar string, e.g. "a\/b.png" becomes "a/b.png",
            // and the cleaned string is set as the ImageView tag before AvatarLoader loads into
            // that view.
            String avatar = signUser.getAvatar().replace("\\", "");
            ivAvatar.setTag(avatar);
            // Only the exact string "男" picks the boy icon; any other gender, including null, gets
            // the girl icon.
            ivGender.setBackgroundResource("男".equals(signUser.getGender()) ? R.drawable.ic_boy : R.drawable.ic_girl);
            AvatarLoader.getInstance().setAvatar(signUser.getGender(), AvatarLoader.DEFAULT_STYLE, avatar, ivAvatar);

            tvName.setText(signUser.getNickname());
            tvKsid.setText("Ksid: " + signUser.getKs_id());
        }else {
            // Edit mode hides the profile header and makes rows and the join button interactive.
            rlAvatar.setVisibility(View.GONE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes shownKeys directly, which holds because formItems and
                    // shownKeys share one order.
                    onItemClicked(shownKeys.get(position));
                }
            });
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent unless validateForm passes; on failure it has already shown
                    // its own toast.
                    if (validateForm()) {
                        Map<String, String> params = ApiClient.getRequestMap("group.joinActivity");

                        params.put("groupid", group.getGroupid());
                        params.put("activityid", group.getActivityid());

                        // After validation every shown row has a value, since each save sets the
                        // per-field string and the FormItem together; the row key is the parameter
                        // name.
                        for (FormItem item : formItems) {
                            params.put(item.getKey(), item.getValue());
                        }

                        // Progress is shown before enqueueing, and callback.onBeforeResponse hides
                        // it.
                        showProgress(R.string.loading_wait);
                        ApiClient.commonRequest(params).enqueue(callback);
                    }
                }
            });
        }
    }

    /**
     * Free-text keys open an edit dialog and fixed-choice keys open a picker; any other key does
     * nothing.
     */
    private void onItemClicked(String key) {
        if (key.equals("name") || key.equals("phone") || key.equals("idNum") || key.equals("urgentName") || key.equals("urgentPhone")) {
            showEditDialog(key);
        }else if (key.equals("sex") || key.equals("blood") || key.equals("size")) {
            showChoiceDialog(key);
        }
    }

    /**
     * Each call inflates a fresh view and EditText, so text watchers from earlier dialogs never
     * stack on this one.
     */
    private void showEditDialog(final String key) {
        final String title;

        final View view = View.inflate(this, R.layout.dialog_edit, null);
        editText = view.findViewById(R.id.edit);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text closes the dialog on any editor action without saving; with text,
                // only Done saves. Whitespace-only text is not empty here, so Done reaches
                // saveEditValue, which ignores it and leaves the dialog open.
                boolean handled = false;
                if (editText.getText().toString().isEmpty()) {
                    handled = true;
                    dialog.dismiss();
                }else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    saveEditValue(key);
                }
                return handled;
            }
        });

        // Each case sets the prefill text before attaching the length filter and watcher, so the
        // stored value is not checked by them.
        switch (key) {
            case "name": {
                title = "姓名";
                editText.setText(nameValue);
                editText.setHint("请输入姓名");
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                inputFilters = new InputFilter[]{new MaxLengthFilter(18)};
                editText.setFilters(inputFilters);
                editText.addTextChangedListener(new TextWatcher() {
                    // Holds the content from before the latest change, captured in
                    // beforeTextChanged, so onTextChanged can restore it when the new content
                    // fails the pattern.
                    String text = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        text = s.toString();
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only insertions (count != 0) are checked, so deletions always stand. A
                        // failing edit is undone by setText(text), which re-enters this watcher
                        // with the earlier text, and the cursor moves to the end. E.g. "张三" plus
                        // "!" fails the pattern and reverts to "张三".
                        if (count != 0) {
                            String content = s.toString();
                            String regEx = "^[a-zA-Z0-9\u4e00-\u9fa5]+$"; // 特殊字符
                            Pattern pattern = Pattern.compile(regEx);
                            if (content.length() >= 1) {
                                if(!pattern.matcher(content).matches()) {
                                    editText.setText(text);
                                    editText.setSelection(editText.getText().toString().length());
                                }
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                break;
            } case "phone": {
                title = "手机号";
                editText.setText(phoneValue);
                editText.setHint("请输入手机号");
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                inputFilters = new InputFilter[]{new MaxLengthFilter(11)};
                editText.setFilters(inputFilters);
                editText.addTextChangedListener(new TextWatcher() {
                    String text = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        text = s.toString();
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Digits only, at most 11 from the filter; e.g. typing "-" after "138"
                        // restores "138".
                        if (count != 0) {
                            String phone = s.toString();
                            String regEx = "[0-9]*";
                            Pattern pattern = Pattern.compile(regEx);
                            if(!pattern.matcher(phone).matches()) {
                                editText.setText(text);
                                editText.setSelection(editText.getText().toString().length());
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                break;
            } case "idNum": {
                title = "身份证号";
                editText.setText(idNumValue);
                editText.setHint("请输入身份证号");
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                inputFilters = new InputFilter[]{new MaxLengthFilter(18)};
                editText.setFilters(inputFilters);
                editText.addTextChangedListener(new TextWatcher() {
                    String text = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        text = s.toString();
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (count != 0) {
                            // The whole string is matched on every insertion, so a letter pasted
                            // anywhere but the 18th position also reverts the edit.
                            if (s.length() <= 17) { // 长度限制在17位时只能输入数字
                                String content = s.toString();
                                String regEx = "[0-9]*";
                                Pattern pattern = Pattern.compile(regEx);
                                if(!pattern.matcher(content).matches()) {
                                    editText.setText(text);
                                    editText.setSelection(editText.getText().toString().length());
                                }
                            }else if (s.length() > 17) { // 长度限制在18位时只能最后一位可以输入字母
                                String content = s.toString();
                                String regEx = "(\\d{17}[0-9a-zA-Z])";
                                Pattern pattern = Pattern.compile(regEx);
                                if(!pattern.matcher(content).matches()) {
                                    editText.setText(text);
                                    editText.setSelection(editText.getText().toString().length());
                                }
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                break;
            } case "urgentName": {
                // Same watcher and 18-character limit as the name field.
                title = "紧急联系人";
                editText.setText(urgentNameValue);
                editText.setHint("请输入紧急联系人姓名");
                inputFilters = new InputFilter[]{new MaxLengthFilter(18)};
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                editText.setFilters(inputFilters);
                editText.addTextChangedListener(new TextWatcher() {
                    String text = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        text = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (count != 0) {
                            String content = s.toString();
                            String regEx = "^[a-zA-Z0-9\u4e00-\u9fa5]+$"; // 特殊字符
                            Pattern pattern = Pattern.compile(regEx);
                            if (content.length() >= 1) {
                                if(!pattern.matcher(content).matches()) {
                                    editText.setText(text);
                                    editText.setSelection(editText.getText().toString().length());
                                }
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            } case "urgentPhone": {
                title = "紧急联系人电话";
                editText.setText(urgentPhoneValue);
                editText.setHint("请输紧急联系人电话");
                // Same digits-only watcher and 11-character limit as the phone field.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                inputFilters = new InputFilter[]{new MaxLengthFilter(11)};
                editText.setFilters(inputFilters);
                editText.addTextChangedListener(new TextWatcher() {
                    String text = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        text = s.toString();
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (count != 0) {
                            String phone = s.toString();
                            String regEx = "[0-9]*";
                            Pattern pattern = Pattern.compile(regEx);
                            if(!pattern.matcher(phone).matches()) {
                                editText.setText(text);
                                editText.setSelection(editText.getText().toString().length());
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                break;
            }
            // Untitled with no watcher; onItemClicked never sends other keys here.
            default: {
                title = "";
                break;
            }
        }

        // The positive button calls saveEditValue; AlertDialog buttons dismiss after their click,
        // so confirming blank text closes the dialog and keeps the previous value.
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveEditValue(key);
                    }
                })
                .show();
    }

    /**
     * Stores the trimmed text in the per-field string for key and in the FormItem with that key,
     * refreshes the list and dismisses; trimmed-empty input changes nothing and leaves the dialog
     * open.
     */
    private void saveEditValue(String key) {
        if (!editText.getText().toString().trim().isEmpty()) {
            switch (key) {
                case "name": {
                    nameValue = editText.getText().toString().trim();
                    break;
                }
                case "phone": {
                    phoneValue = editText.getText().toString().trim();
                    break;
                }
                case "idNum": {
                    idNumValue = editText.getText().toString().trim();
                    break;
                }
                case "urgentName": {
                    urgentNameValue = editText.getText().toString().trim();
                    break;
                }
                case "urgentPhone": {
                    urgentPhoneValue = editText.getText().toString().trim();
                    break;
                }
            }

            // Keys are unique in formItems, so at most one item matches and the list refreshes
            // once per save.
            for (FormItem item : formItems) {
                if (item.getKey().equals(key)) {
                    item.setValue(editText.getText().toString().trim());
                    adapter.notifyDataSetChanged();
                }
            }

            dialog.dismiss();
        }
    }

    /**
     * Checks shown keys in a fixed order and returns false at the first problem after a toast, so
     * each tap reports one error; it returns true only when every shown field passes.
     */
    private boolean validateForm() {
        boolean correct = false;
        if (shownKeys.contains("name")) {
            if (nameValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_name_tip_null));
                return correct;
            }else {
                String name = nameValue;
                //正则表达式规则
                String regEx = "^(([\u4e00-\u9fa5]{2,9})|([a-zA-Z]{2,18}))$";
                // A name passes outright as 2–9 CJK characters or 2–18 Latin letters. Otherwise it
                // is still accepted when made only of letters, digits and CJK characters with
                // getStrLength at most 18, e.g. "Li3" is rejected only by that length check while
                // "张!" fails on its characters.
                Pattern pattern = Pattern.compile(regEx);
                if(!pattern.matcher(name).matches()) {
                    String namecheck = "^[a-zA-Z0-9\u4e00-\u9fa5]+$"; // 特殊字符
                    Pattern pn = Pattern.compile(namecheck);
                    if (!pn.matcher(name).matches() || CommonUtils.getInstance().getStrLength(name) > 18) {
                        AppContext.showToast(getString(R.string.tip_real_name_error));
                        return correct;
                    }
                }
            }
        }
        // Sex, blood type and size need only a picked option.
        if (shownKeys.contains("sex")) {
            if (sexValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_sex_tip_null));
                return correct;
            }
        }
        if (shownKeys.contains("phone")) {
            if (phoneValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_phone_tip_null));
                return correct;
            }else {
                String phone = phoneValue;
                //正则表达式规则
                String regEx = "(\\+\\d+)?1\\d{10}$";
                // The whole string must match an optional "+" with digits, then "1" and ten
                // digits; since the dialog allows only up to 11 digits, "13912345678" passes while
                // "23912345678" or a ten-digit entry fails.
                Pattern pattern = Pattern.compile(regEx);
                if(!pattern.matcher(phone).matches()) {
                    AppContext.showToast(getString(R.string.tip_phone_error));
                    return correct;
                }
            }
        }
        if (shownKeys.contains("idNum")) {
            if (idNumValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_idnum_tip_null));
                return correct;
            }else {
                String idNum = idNumValue;
                //正则表达式规则
                String regEx = "(\\d{17}[0-9a-zA-Z])";
                // Exactly 17 digits then one digit or letter; a 17-character entry that the
                // watcher allowed fails here.
                Pattern pattern = Pattern.compile(regEx);
                if(!pattern.matcher(idNum).matches()) {
                    AppContext.showToast(getString(R.string.tip_id_num_error));
                    return correct;
                }
            }
        }
        if (shownKeys.contains("blood")) {
            if (bloodValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_blood_tip_null));
                return correct;
            }
        }
        if (shownKeys.contains("size")) {
            if (sizeValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_size_tip_null));
                return correct;
            }
        }
        if (shownKeys.contains("urgentName")) {
            if (urgentNameValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_urgent_name_tip_null));
                return correct;
            }else {
                String name = urgentNameValue;
                //正则表达式规则
                String regEx = "^(([\u4e00-\u9fa5]{2,9})|([a-zA-Z]{2,18}))$";
                // Same two-stage rule as the main name, reported with the emergency-contact
                // message.
                Pattern pattern = Pattern.compile(regEx);
                if(!pattern.matcher(name).matches()) {
                    String namecheck = "^[a-zA-Z0-9\u4e00-\u9fa5]+$"; // 特殊字符
                    Pattern pn = Pattern.compile(namecheck);
                    if (!pn.matcher(name).matches() || CommonUtils.getInstance().getStrLength(name) > 18) {
                        AppContext.showToast(getString(R.string.tip_real_urgent_name_error));
                        return correct;
                    }
                }
            }
        }
        if (shownKeys.contains("urgentPhone")) {
            if (urgentPhoneValue.isEmpty()) {
                AppContext.showToast(getResources().getString(R.string.group_join_urgent_phone_tip_null));
                return correct;
            }else {
                String phone = urgentPhoneValue;
                //正则表达式规则
                String regEx = "(\\+\\d+)?1\\d{10}$";
                // Same pattern as the main phone number: 11 digits starting with 1 in practice.
                Pattern pattern = Pattern.compile(regEx);
                if(!pattern.matcher(phone).matches()) {
                    AppContext.showToast(getString(R.string.tip_urgent_phone_error));
                    return correct;
                }
            }
        }

        correct = true;
        return correct;
    }

    /**
     * Lists the options for sex, blood type or size; tapping one stores the option text itself and
     * closes the picker. An unknown key gets an empty list and an untitled dialog.
     */
    private void showChoiceDialog(final String key) {
        String title = "";
        String[] datas = {};
        View view = View.inflate(this, R.layout.dialog_recyclerview, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        switch (key) {
            case "sex": {
                title = "性别";
                // Sex options come from string resources, so the stored and submitted value is the
                // displayed text rather than a code.
                datas = new String[]{getString(R.string.personal_sex_boy), getString(R.string.personal_sex_girl)};
                break;
            } case "blood": {
                title = "血型";
                datas = new String[]{"A型", "B型", "O型", "AB型", "其它"};
                break;
            } case "size": {
                title = "衣服尺码";
                datas = new String[]{"XXS", "XS", "S", "M", "L", "XL", "XXL", "XXXL"};
                break;
            } default:break;
        }
        recyclerView.setAdapter(new RecyclerAdapter<String>(this, Arrays.asList(datas), R.layout.item_dialog_join_info) {
            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                holder.setText(R.id.tv, getDatas().get(position));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap reads the dialog field at click time, by which point it holds
                        // this picker because show() returns before any tap.
                        switch (key) {
                            case "sex": {
                                sexValue = getDatas().get(position);
                                break;
                            } case "blood": {
                                bloodValue = getDatas().get(position);
                                break;
                            } case "size": {
                                sizeValue = getDatas().get(position);
                                break;
                            }
                        }

                        // Mirrors the choice into the FormItem with the same key so the row shows
                        // it and the join request sends it.
                        for (FormItem item : formItems) {
                            if (item.getKey().equals(key)) {
                                item.setValue(getDatas().get(position));
                                adapter.notifyDataSetChanged();
                            }
                        }

                        dialog.dismiss();
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                return R.layout.item_dialog_join_info;
            }
        });

        // Cancel closes the picker and leaves the previous choice unchanged.
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * key is the joinInfo field name and the request parameter name, name is the displayed label,
     * and value is the answer shown and submitted; value stays null until set.
     */
    class FormItem {
        private String key;
        private String name;
        private String value;

        public String getKey() { return key; }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) { this.key = key; }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
