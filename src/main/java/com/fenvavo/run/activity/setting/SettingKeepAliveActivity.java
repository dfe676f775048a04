/*
 * Shows device-specific instructions for keeping the app running in the background. onCreate
 * lowercases Build.MANUFACTURER and switches on it. Each known value sets a title built from
 * warningPrefix, a maker label and warningSuffix, and a body of that maker's steps followed by
 * cleanerAppWarning; unknown values get a generic title and genericSteps. Two branches read more
 * build data to choose between texts: a version parsed from Build.VERSION.INCREMENTAL, or a system
 * property read by reflection. One branch also makes its text and a button open a settings screen
 * in another package.
 */
package com.fenvavo.run.activity.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingKeepAliveActivity extends BaseActivity {

    /**
     * Each title is warningPrefix, then a maker label, then warningSuffix; the suffix's trailing
     * line break separates the title from the body below it.
     */
    String warningPrefix = "由于部分Android手机操作系统的原因，可能会使运动软件在后台运行中被强行关闭，检测到您的手机是";
    String warningSuffix = "手机，请进行如下操作即可解决。\r\n";

    /**
     * Appended after "\r\n" to every maker-specific body, but never to genericSteps.
     */
    String cleanerAppWarning = "如果您正在使用手机清理工具软件，如猎豹、360、手机管家等，需要在该清理工具软件设置中将悦跑设置为不清理加入白名单。";
    String oppoPowerSaveSteps = "【设置】 - 【电池】 - 【耗电保护】 - 【悦跑】 - 关闭后台冻结、关闭异常耗电自动优化，关闭深度睡眠。\n";
    String lockScreenCleanSteps = "设置 - 电池 - 锁屏清理应用 - 悦跑 ，取消勾选。\n";
    String huaweiProtectedSteps = "进入手机设置内找到【受保护的应用】，找到【悦跑】设置为允许。GPS无法定位或者无法搜索到跑步机蓝牙请到【设置】->【权限管理】->【应用】找到【悦跑】，选择信任此应用。\n";
    String letvSteps = "点击手机左键，调出进程列表，找到悦跑，按住应用图标不要放开，下拉图标上方会出现锁定标志。进入【系统设置】->【电池】->【省电管理】->【高级省电】->【应用保护】->找到【悦跑】将允许自动清理列表内的开关关闭\n";
    String oppoFreezeSteps = "进入【设置】->【电池】->【其他】->【悦跑】，点击进去关闭【后台冻结】。\u3000此外，【检测到异常时自动优化】也是默认开启的，这个功能的作用也是省电，当检测到该软件在后台耗电严重的话，系统会自动关闭该软件的运行，如果app发生被清理现象，可以关闭该功能。\n";
    String coolpadSteps = "进入【酷管家】->【清理加速】右上角点击【齿轮图标】->【内存加速白名单】->【添加白名单】选择【悦跑】将其加入。\n";
    String meizuSteps = "进入【安全中心】->【垃圾清理】->右上角点击【齿轮图标】->【内存加速白名单】->选择【添加】将【悦跑】加入。然后返回【安全中心】->【省电模式】->点击右下角方块图标进入【待机耗电管理】->将悦跑待机时保持运行【开关】打开。\n";
    String vivoSteps = "进入【i管家】->【手机清理】->【设置】->【加速白名单】->勾选【悦跑】，返回到【i管家】首页->【省电管理】->关闭【开启省电】\n";
    String lenovoSteps = "进入【乐安全】->【手机加速】->【敏感行为监控】->【按应用管理】->【悦跑】设置为完全信任应用。\n";
    String smartisanSteps = "进入【手机管理】->【省电优化】->【联网监控-详细设置】->【悦跑】设置为永不断网。";
    String samsungSteps = "1.点击菜单键弹出后台应用，点击右上角的小锁头变成锁定标志\n" +
            "2.打开系统“智能管理器”应用，点击右下角“应用程序管理”，找到“管理自动运行”按钮，将“悦跑”设置为开启状态";
    /**
     * Used with the generic title both for unmatched manufacturers and when the reflected property
     * lacks the expected marker.
     */
    String genericSteps = "请将悦跑加入到您的系统白名单中去。一般来说到设置中找到省电相关设置，将悦跑放入例外名单，" +
                          "或者找到锁屏清理相关设置，将悦跑设置为例外。大部分手机可以在多任务列表上推给App加锁，" +
                          "如果您的手机支持这个功能也请这样操作。";

    public static Intent createIntent() {
        return new RouteBuilder("setting.KEEP_ALIVE").toIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_keep_alive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_alive));

        TextView title = findViewById(R.id.title);
        TextView content = findViewById(R.id.content);

        // Locale.ROOT keeps lowercasing independent of the device language, so the lowercase ASCII
        // case labels still match under locales with special casing rules.
        switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "xiaomi":
                boolean canHiddenkeepApp = false;
                if (Build.VERSION.INCREMENTAL != null) {
                    String incremental = Build.VERSION.INCREMENTAL;
                    // Letters are stripped before splitting, so "V8.5.1" becomes "8.5.1" and
                    // splits into ["8","5","1"]; parts[0] = 8 is at least 8, so the flag is set. A
                    // value with no dot yields one part and leaves the flag false.
                    incremental = incremental.replaceAll("[a-zA-Z]", "");
                    String[] parts = incremental.split("\\.");
                    if (parts.length >= 2) {
                        if (Integer.valueOf(parts[0]) >= 8) {
                            // every version from 8 on ends up enabled, whatever the minor version
                            if (Integer.valueOf(parts[0]) == 8) {
                                if (Integer.valueOf(parts[1]) >= 5) {
                                    canHiddenkeepApp = true;
                                } else {
                                    canHiddenkeepApp = true;
                                }
                            } else {
                                canHiddenkeepApp = true;
                            }
                        }
                    }
                }
                title.setText(warningPrefix + "小米" + warningSuffix);
                String conentString;
                // The flag only decides whether the link text also asks for the location
                // permission setting.
                if (canHiddenkeepApp) {
                    conentString = "点击进入小米神隐模式，然后将【悦跑】的配置选成【无限制】";
                } else {
                    conentString = "点击进入小米神隐模式，然后将【悦跑】的配置选成【无限制】和【允许定位】";
                }
                SpannableString spannableString = new SpannableString(conentString);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent intent = new Intent();
                            // Targets an explicit component in another package and passes this
                            // app's package name and label as extras for that screen.
                            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                            intent.putExtra("package_name", "com.fenvavo.run");
                            intent.putExtra("package_label", "悦跑");
                            startActivityForResult(intent, 1);
                        } catch (IllegalArgumentException ie) {
                            ie.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Gives the link the primary text color with an underline instead of the
                        // default link styling.
                        ds.setColor(getResources().getColor(R.color.textColorPrimary));      //设置文字颜色
                        ds.setUnderlineText(true);      //设置下划线

                    }
                };
                // The span covers the whole link text, which is then joined with a plain second
                // paragraph, so only the first part is clickable.
                spannableString.setSpan(clickSpan, 0, conentString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                content.setText(TextUtils.concat(spannableString,
                                                 "\r\n",
                                                 "如果定位不了或者搜索不到跑步机蓝牙，请进入【安全中心】->【授权管理】->【应用权限管理】->【悦跑】->【定位】选择允许。"));
                // Without LinkMovementMethod the TextView does not route touches to the
                // ClickableSpan, and the link would do nothing.
                content.setMovementMethod(LinkMovementMethod.getInstance());
                // Only this branch changes the button; it starts the same intent as the link.
                findViewById(R.id.button).setVisibility(View.VISIBLE);
                findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.powerkeeper",
                                                              "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                        intent.putExtra("package_name", "com.fenvavo.run");
                        intent.putExtra("package_label", "悦跑");
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case "huawei":
                title.setText(warningPrefix + "华为" + warningSuffix);
                // On older SDKs, or when any step inside the try throws, control falls through to
                // the protected-apps text after the try.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        // SystemProperties is not public API, so it is reached by reflection; the
                        // class object is passed to invoke as the receiver of the static get
                        // method.
                        Class clazz = Class.forName("android.os.SystemProperties");
                        Method method = clazz.getDeclaredMethod("get", String.class);
                        String version = (String) method.invoke(clazz, "ro.build.version.emui");
                        // A null property makes contains throw; the final catch absorbs it and the
                        // fallback text is used.
                        if (!version.contains("EmotionUI")) {
                            title.setText("由于部分Android手机操作系统的原因，可能会使运动软件在后台运行中被强行关闭，请进行如下操作可解决。\n");
                            content.setText(genericSteps);
                            // This break leaves the switch at once, so the fallback assignment
                            // after the try is skipped.
                            break;
                        }
                        // Only the first digit decides. A value whose digits are 4 then 1 gives
                        // "41", first character 4, so the protected-apps text; 5 or more picks the
                        // lock-screen steps. With no digits, substring throws and the fallback
                        // applies.
                        Matcher m = Pattern.compile("[^0-9]").matcher(version);
                        if (Integer.valueOf(m.replaceAll("").trim().substring(0, 1)) >= 5) {
                            content.setText(lockScreenCleanSteps + "\r\n" + cleanerAppWarning);
                        } else {
                            content.setText(huaweiProtectedSteps + "\r\n" + cleanerAppWarning);
                        }
                        break;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Reached only when the SDK check fails or an exception was caught; the title set
                // at the start of this case is kept.
                content.setText(huaweiProtectedSteps + "\r\n" + cleanerAppWarning);
                break;
            case "meizu":
                title.setText(warningPrefix + "魅族" + warningSuffix);
                content.setText(meizuSteps + "\r\n" + cleanerAppWarning);
                break;
            case "smartisan":
                title.setText(warningPrefix + "smartisan" + warningSuffix);
                content.setText(smartisanSteps + "\r\n" + cleanerAppWarning);
                break;
            case "letv":
                title.setText(warningPrefix + "乐视" + warningSuffix);
                content.setText(letvSteps + "\r\n" + cleanerAppWarning);
                break;
            case "vivo":
                title.setText(warningPrefix + "vivo" + warningSuffix);
                content.setText(vivoSteps + "\r\n" + cleanerAppWarning);
                break;
            case "oppo":
                title.setText(warningPrefix + "oppo" + warningSuffix);
                // A substring match on the model picks between two step texts, so any model name
                // containing R11 gets the power-save steps.
                if (Build.MODEL.contains("R11")) {
                    content.setText(oppoPowerSaveSteps + "\r\n" + cleanerAppWarning);
                } else {
                    content.setText(oppoFreezeSteps + "\r\n" + cleanerAppWarning);
                }
                break;
            case "coolpad":
                title.setText(warningPrefix + "酷派" + warningSuffix);
                content.setText(coolpadSteps + "\r\n" + cleanerAppWarning);
                break;
            case "lenovo":
                title.setText(warningPrefix + "联想" + warningSuffix);
                content.setText(lenovoSteps + "\r\n" + cleanerAppWarning);
                break;
            case "samsung":
                title.setText(warningPrefix + "samsung" + warningSuffix);
                content.setText(samsungSteps + "\r\n" + cleanerAppWarning);
                break;
            default:
                // Unmatched manufacturers get a title without a device name and no cleaner-app
                // warning.
                title.setText("由于部分Android手机操作系统的原因，可能会使运动软件在后台运行中被强行关闭，请进行如下操作可解决。\n");
                content.setText(genericSteps);
                break;
        }
    }

}
