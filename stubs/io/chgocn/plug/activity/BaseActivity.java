package io.chgocn.plug.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.chgocn.plug.util.AppManager;
import rx.subscriptions.CompositeSubscription;

/**
 * Stands in for the app's base library (io.chgocn.plug): the base of the app's screens. It puts
 * a toolbar (centred title, back arrow, an optional action) above the screen's layout, keeps the
 * screen in AppManager's stack, shows the progress and alert dialogs and reads intent extras.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int ACTION_ID = 0x7f0f0001;

    protected Toolbar toolbar;
    protected TextView titleView;
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    private MaterialDialog progressDialog;
    private MaterialDialog alertDialog;

    /** The screen's layout, inflated under the toolbar; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /** Whether the screen has the toolbar. */
    protected boolean hasTitleBar() {
        return true;
    }

    /** Whether the toolbar shows the back arrow (which goes back). */
    protected boolean shouldShowBackButton() {
        return true;
    }

    /** Whether the screen wants location updates; the base starts none. */
    protected boolean useLocation() {
        return false;
    }

    /** Text of the toolbar's action; null or empty for no action. */
    protected String getActionText() {
        return null;
    }

    /** Called when the toolbar's action is clicked. */
    protected void submit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasTitleBar()) {
            TypedValue size = new TypedValue();
            getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, size, true);
            TypedValue primary = new TypedValue();
            getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
            toolbar = new Toolbar(this);
            toolbar.setBackgroundColor(primary.data);
            titleView = new TextView(this);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.WHITE);
            titleView.setText(getTitle());
            toolbar.addView(titleView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.complexToDimensionPixelSize(size.data, getResources().getDisplayMetrics())));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(shouldShowBackButton());
        }
        if (getLayoutId() != 0) {
            LayoutInflater.from(this).inflate(getLayoutId(), root, true);
        }
        setContentView(root);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String text = getActionText();
        if (!TextUtils.isEmpty(text)) {
            menu.add(Menu.NONE, ACTION_ID, Menu.NONE, text).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == ACTION_ID) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The toolbar's navigation button (the back arrow's); without a back arrow it is put in
     * empty, for the caller to give an icon.
     */
    public View getToolbarNavigationView() {
        if (toolbar.getNavigationIcon() == null) {
            toolbar.setNavigationIcon(new ColorDrawable(Color.TRANSPARENT));
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        return null;
    }

    public void showProgress(int resId) {
        showProgress(getString(resId));
    }

    public void showProgress(String message) {
        hiddenProgress();
        progressDialog = new MaterialDialog.Builder(this).content(message).progress(true, 0).show();
    }

    public void hiddenProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Whether an alert from showDialog is showing. */
    public boolean isDialogShow() {
        return alertDialog != null && alertDialog.isShowing();
    }

    /** An alert with one button, which calls the callback. */
    public void showDialog(String title, String content, MaterialDialog.SingleButtonCallback callback) {
        alertDialog = new MaterialDialog.Builder(this).title(title).content(content)
                .positiveText(android.R.string.ok).onPositive(callback).cancelable(false).show();
    }

    public String getExtraString(String key) {
        return getIntent().getStringExtra(key);
    }

    /** The extra of any kind (Serializable, Parcelable, ...), or null. */
    public Object getExtra(String key) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? null : extras.get(key);
    }

    public long getLongExtra(String key) {
        return getIntent().getLongExtra(key, 0);
    }

    public boolean getBooleanExtra(String key) {
        return getIntent().getBooleanExtra(key, false);
    }

    public int getIntExtra(String key) {
        return getIntent().getIntExtra(key, 0);
    }

    @Override
    protected void onDestroy() {
        hiddenProgress();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        subscriptions.unsubscribe();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
