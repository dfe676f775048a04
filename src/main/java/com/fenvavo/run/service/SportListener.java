package com.fenvavo.run.service;

/**
 * 计步服务（GSensorService、PedometerService）的运动监听者
 */
public interface SportListener {
}
