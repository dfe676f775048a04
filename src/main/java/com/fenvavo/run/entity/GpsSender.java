package com.fenvavo.run.entity;

import com.fenvavo.run.dao.Point;

import java.util.List;

/**
 * Description: 运动Gps点计步调度数据
 */

public class GpsSender {

    //运动时间 秒
    public int totalTime;
    //总里程 千米
    public double totalDistance;
    //即时配速 每公里用时 秒
    public int currentPace;

    /**
     * Plain holder, not Parcelable. The list and point fields stay null until a caller assigns
     * them, and numbers start at zero.
     */
    public long id;
    //新增Point
    public List<Point> addPoints;
    //新增点包含上次未丢弃的起始点
    public boolean addPointsContainsStartPoint;
    //1000米修正GPS/Step所在新增点的位置
    public int minuesIndex;
    //新增点前一个Point的坐标点
    public Point prePoint;
    //最低点海拔
    public double minaltitude;
    //最高点海拔
    public double maxaltitude;
    //最大速度
    public float maxbetweenSpeed;

    //卡路里
    public float totalEnergy;
    //速度
    public float betweenSpeed;
    //总爬升
    public double totalClimb;
    //心率值
    public int bpm;
    //是否是开始点
    public boolean isStartPoint;
    //点状态
    public int pointstate;
    //暂停点
    public Point pausePoint;
    //纬度，经度
    public double latitude;
    public double longitude;
    public int totalSteps;
    public double currentSpeed;
    public double altitude;//海拔
    public double climb;

}
