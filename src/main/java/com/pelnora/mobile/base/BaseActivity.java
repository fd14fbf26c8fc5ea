/*
 * Base activity that runs a fixed setup sequence and shares a few services with its subclasses.
 * onCreate calls setContentView, which inflates the layout, sets up the action bar and status bar,
 * then calls initView, initData and initListener in that order. After that, a recreated activity
 * other than SplashActivity relaunches the app. A lazily built LoadingDialog backs showLoading and
 * hideLoading, and onResume and onPause report to Umeng's MobclickAgent.
 */
package com.pelnora.mobile.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.gyf.barlibrary.f;
import com.umeng.analytics.MobclickAgent;
import com.pelnora.mobile.ui.activity.SplashActivity;
import com.pelnora.mobile.widget.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener{
    public final BaseActivity getContext() {
        return (BaseActivity) contextLazy.getValue();
    }
    private final Lazy contextLazy = LazyKt.lazy(new Function0() {

        public Object invoke() {
            return this.getContext();
        }

        public final BaseActivity getContext() {
            return BaseActivity.this;
        }
    });
    
    /**
     * Layout resource to inflate; returning 0 skips inflation, but the setup hooks still run.
     */
    public abstract int getLayoutId();

    /**
     * 初始化ui
     */
    public abstract void initView();


    /**
     * 初始化数据
     */
    public void initData() {}
    
    
    /**
     * 初始化监听
     */
    public void initListener() {}
    
    public void onClick(View view) {
    }


    /**
     * The layout and init hooks run before restartAppIfNeeded, so they run even when this screen
     * is about to be replaced.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = this.getLayoutId();
        this.setContentView(layoutId);
        this.restartAppIfNeeded(savedInstanceState);
    }

    /**
     * Final, so every subclass goes through the same hook sequence; calling it again reruns
     * initView, initData and initListener.
     */
    public final void setContentView(int layoutResID) {
        if(layoutResID != 0) {
            super.setContentView(layoutResID);
        }
        setupActionBar();
        this.initView();
        this.initData();
        this.initListener();
    }


    /**
     * Hides the title only when an action bar exists; status bar setup is skipped when
     * shouldInitStatusBar returns false.
     */
    private final void setupActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if(this.shouldInitStatusBar()) {
            this.initStatusBar();
        }

    }

    /**
     * 显示加载对话框
     */
    public void showLoading() {
        this.getLoadingDialog().show();
    }

    /**
     * The dialog is built on first access, so calling hideLoading before any showLoading creates a
     * dialog just to dismiss it.
     */
    protected final LoadingDialog getLoadingDialog() {
        return (LoadingDialog) this.loadingDialogLazy.getValue();
    }


    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        this.getLoadingDialog().dismiss();
    }

    /**
     * Property references for context and loadingDialog, each named with its getter signature.
     */
    static  final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "context", "getContext()Lcom/pelnora/mobile/base/BaseActivity;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "loadingDialog", "getLoadingDialog()Lcom/pelnora/mobile/widget/LoadingDialog;"))};
    private final Lazy loadingDialogLazy = LazyKt.lazy(new Function0() {

        public Object invoke() {
            return this.createDialog();
        }

        public final LoadingDialog createDialog() {
            return new LoadingDialog(BaseActivity.this);
        }
    });



    public boolean shouldInitStatusBar() {
        return true;
    }

    /**
     * 初始化状态栏
     */
    public void initStatusBar() {
        f.a(this).a(true).b(true).b();
    }


    /**
     * The home/up item closes this activity; any other item, or a null item, goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if(item != null && item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }



    /**
     * A non-null saved state means the system is recreating this activity. Any screen except the
     * splash then starts the launcher activity in a fresh task, since NEW_TASK plus CLEAR_TASK
     * drop the old stack, and finishes itself.
     */
    private final void restartAppIfNeeded(Bundle savedInstanceState) {
        if(!(this instanceof SplashActivity) && savedInstanceState != null) {
            Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            if(launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            this.startActivity(launchIntent);
            this.finish();
        }

    }



    /**
     * Paired with the onPause call so that MobclickAgent sees each resume and pause of this
     * screen.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    
}
