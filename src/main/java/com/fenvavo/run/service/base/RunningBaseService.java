/*
 * Abstract service base that requires each subclass to report its current SportData.
 */
package com.fenvavo.run.service.base;

import android.app.Service;

import com.fenvavo.run.entity.SportData;

/**
 * 跑步服务（室外 KoService、跑步机 KIService、传感器 KsService）的基类
 */
public abstract class RunningBaseService extends Service {

    public abstract SportData getRunningData();
}
