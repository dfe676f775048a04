package com.fenvavo.run.service.base;

import android.os.Binder;

/**
 * 各跑步服务 onBind 返回的 Binder，方法由服务内部类实现
 */
public abstract class BaseBinder extends Binder implements RunAidlInterface {
}
