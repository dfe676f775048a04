/*
 * Binder for MainService that creates and keeps the outdoor RunEngine.
 */
package com.fenvavo.run.service;

import android.os.Binder;

import com.fenvavo.run.dao.Summary;
import com.fenvavo.run.engine.NewRunEngine;
import com.fenvavo.run.engine.ResumeRunEngine;
import com.fenvavo.run.engine.RunEngine;

import java.util.List;

/**
 * MainService 的 Binder，持有室外跑步引擎
 */
public class MainBinder extends Binder {
	private final MainService service;
	private RunEngine engine;

	public MainBinder(MainService service) {
		this.service = service;
	}

	public RunEngine getSportBaseEngine() {
		// Null until startRun has run once.
		return engine;
	}

	/**
	 * 有未提交的室外记录时恢复它，否则开始新的跑步；已在跑步时不重复开始
	 */
	public void startRun() {
		if (engine != null && engine.isRunning()) {
			return;
		}
		List<Summary> records = DbService.getInstance(service).queryOutUnCommitRecord();
		// A null or empty list starts a new run; any uncommitted outdoor record switches to
		// resuming.
		engine = records == null || records.isEmpty() ? new NewRunEngine() : new ResumeRunEngine();
		engine.init(service);
		engine.onCreate();
	}
}
