/*
 * UserInfo is a serializable holder for twenty-one String profile values, with a plain getter and
 * setter for each and no validation. The fastjson annotation binds the JSON key my_slogan to the
 * mySlogan field. The other fields use the property names fastjson takes from the getters and
 * setters. Counts and body values such as fansNum, followNum, height and weight arrive and stay as
 * text. Callers must convert them and handle null, since nothing here fills a default.
 */
package com.fenvavo.run.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * There is no explicit constructor, so the implicit no-argument one is what a JSON mapper can use
 * to create an instance before calling the setters.
 */
public class UserInfo implements Serializable {
    private String agotime;
    private String avatar;
    private String avg;
    private String birthday;
    private String black;
    private String city;
    private String distance;
    /**
     * Kept as a String like the rest, so a numeric count from the server is held as its text form.
     */
    private String fansNum;
    private String followNum;
    private String gender;
    private String height;
    private String ksid;
    /**
     * The name attribute applies both when JSON is parsed into this object and when it is written
     * out. Renaming the Java field therefore leaves the wire key unchanged, while removing the
     * annotation would change it.
     */
    @JSONField(name="my_slogan")
    private String mySlogan;
    /**
     * Without an annotation, this field's JSON key is the property name nickname derived from its
     * accessors.
     */
    private String nickname;
    private String province;
    private String range;
    private String rank;
    private String status;
    private String type;
    private String userid;
    private String weight;

    public String getAgotime()
    {
        return this.agotime;
    }

    public String getAvatar()
    {
        return this.avatar;
    }

    public String getAvg()
    {
        return this.avg;
    }

    public String getBirthday()
    {
        return this.birthday;
    }

    public String getBlack()
    {
        return this.black;
    }

    public String getCity()
    {
        return this.city;
    }

    public String getDistance()
    {
        return this.distance;
    }

    public String getFansNum()
    {
        return this.fansNum;
    }

    public String getFollowNum()
    {
        return this.followNum;
    }

    public String getGender()
    {
        return this.gender;
    }

    public String getHeight()
    {
        return this.height;
    }

    public String getKsid()
    {
        return this.ksid;
    }

    /**
     * Returns the value read from the my_slogan key. Java code uses this accessor name while JSON
     * uses the annotated one.
     */
    public String getMySlogan()
    {
        return this.mySlogan;
    }

    public String getNickname()
    {
        return this.nickname;
    }

    public String getProvince()
    {
        return this.province;
    }

    public String getRange()
    {
        return this.range;
    }

    public String getRank()
    {
        return this.rank;
    }

    public String getStatus()
    {
        return this.status;
    }

    public String getType()
    {
        return this.type;
    }

    public String getUserid()
    {
        return this.userid;
    }

    public String getWeight()
    {
        return this.weight;
    }

    public void setAgotime(String agotime)
    {
        this.agotime = agotime;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public void setAvg(String avg)
    {
        this.avg = avg;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public void setBlack(String black)
    {
        this.black = black;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    public void setFansNum(String fansNum)
    {
        this.fansNum = fansNum;
    }

    public void setFollowNum(String followNum)
    {
        this.followNum = followNum;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public void setKsid(String ksid)
    {
        this.ksid = ksid;
    }

    public void setMySlogan(String mySlogan)
    {
        this.mySlogan = mySlogan;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    public void setRange(String range)
    {
        this.range = range;
    }

    public void setRank(String rank)
    {
        this.rank = rank;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public void setWeight(String weight)
    {
        this.weight = weight;
    }
}
