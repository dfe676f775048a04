package com.fenvavo.run.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * 一次运动的本地记录头，local_id 关联 Point、MileStonePoint、MarkPoint 与 Summary
 */
public class SportData {

    private Long local_id;
    private String date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Point> points;
    private List<MileStonePoint> mps;

    public SportData() {
    }

    public SportData(Long local_id, String date) {
        this.local_id = local_id;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private DaoSession session() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession;
    }

    /** To-many relationship by local_id, resolved on first access. */
    public List<Point> getPoints() {
        if (points == null) {
            points = session().getPointDao()._querySportData_Points(local_id);
        }
        return points;
    }

    /** To-many relationship by local_id, resolved on first access. */
    public List<MileStonePoint> getMps() {
        if (mps == null) {
            mps = session().getMileStonePointDao()._querySportData_Mps(local_id);
        }
        return mps;
    }

    /** The summary saved under this record's local_id, or null. */
    public Summary getSummaryFromLocal() {
        List<Summary> list = session().getSummaryDao().queryBuilder()
                .where(SummaryDao.Properties.Local_id.eq(local_id)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The setters below store a record downloaded from the server under this (already inserted)
     * record: each row gets this local_id and is inserted. The server's summary counts as
     * committed.
     */
    public void setSummaryFormServer(Summary summary) {
        if (summary != null) {
            summary.setLocal_id(local_id);
            summary.set_commit(true);
            session().getSummaryDao().insertOrReplace(summary);
        }
    }

    public void setPoints(List<Point> points) {
        this.points = points;
        if (points != null) {
            for (Point point : points) {
                point.setLocal_id(local_id);
            }
            session().getPointDao().insertInTx(points);
        }
    }

    public void setMps(List<MileStonePoint> mps) {
        this.mps = mps;
        if (mps != null) {
            for (MileStonePoint mp : mps) {
                mp.setLocal_id(local_id);
            }
            session().getMileStonePointDao().insertInTx(mps);
        }
    }

    public void setLmps(List<MarkPoint> lmps) {
        if (lmps != null) {
            for (MarkPoint lmp : lmps) {
                lmp.setLocal_id(local_id);
            }
            session().getMarkPointDao().insertInTx(lmps);
        }
    }
}
