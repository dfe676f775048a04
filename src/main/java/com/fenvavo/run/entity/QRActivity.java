/*
 * Serializable pairing of a GroupActivity with its KSGroup info, with getters and setters and no
 * other logic; serializing it works only if both field types are Serializable too.
 */
package com.fenvavo.run.entity;

import com.fenvavo.run.dao.KSGroup;

import java.io.Serializable;

public class QRActivity implements Serializable {
	private GroupActivity groupActivity;
	private KSGroup groupInfo;

	public GroupActivity getGroupActivity() {
		return groupActivity;
	}

	public KSGroup getGroupInfo() {
		return groupInfo;
	}

	public void setGroupActivity(GroupActivity groupActivity) {
		this.groupActivity = groupActivity;
	}

	public void setGroupInfo(KSGroup groupInfo) {
		this.groupInfo = groupInfo;
	}
}
