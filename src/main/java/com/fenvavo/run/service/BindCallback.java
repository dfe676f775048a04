package com.fenvavo.run.service;

/**
 * ServiceBinder 绑定 MainService 成功后的回调
 */
public interface BindCallback {
    void onBind(MainService service);
}
