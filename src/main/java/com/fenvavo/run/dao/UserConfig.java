/*
 * Holds one set of user preferences as a USER_CONFIG row. It covers voice prompt settings, push
 * switches, an animation season and three speed and three incline presets. Most getters replace a
 * null field with a default, so a new or partly filled object reads as fully set, and
 * UserConfigDao saves those defaults. voice_type and record_score have no default and stay null.
 * Voice on/off per running type is packed into voice_range as two "_"-separated digits, read and
 * changed through getVoiceSwitch and setVoiceSwitch. speed0..2 and incline0..2 can also be set by
 * index through setSpeed and setIncline.
 */
package com.fenvavo.run.dao;

/**
 * 用户设置：语音播报、推送开关、动画季节、跑步机速度/坡度挡位
 */
public class UserConfig {

    private Long id;
    private String voice_type;
    private String voice_range;
    private String voice_content;
    private String record_score;
    private String anim_season;
    private String push_fans;
    private String push_group;
    private String push_activity;
    private String push_plan;
    private Integer speed0;
    private Integer speed1;
    private Integer speed2;
    private Integer incline0;
    private Integer incline1;
    private Integer incline2;

    public UserConfig() {
    }

    public UserConfig(Long id, String voice_type, String voice_range, String voice_content, String record_score, String anim_season, String push_fans, String push_group, String push_activity, String push_plan, Integer speed0, Integer speed1, Integer speed2, Integer incline0, Integer incline1, Integer incline2) {
        this.id = id;
        this.voice_type = voice_type;
        this.voice_range = voice_range;
        this.voice_content = voice_content;
        this.record_score = record_score;
        this.anim_season = anim_season;
        this.push_fans = push_fans;
        this.push_group = push_group;
        this.push_activity = push_activity;
        this.push_plan = push_plan;
        this.speed0 = speed0;
        this.speed1 = speed1;
        this.speed2 = speed2;
        this.incline0 = incline0;
        this.incline1 = incline1;
        this.incline2 = incline2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoice_type() {
        return voice_type;
    }

    public void setVoice_type(String voice_type) {
        this.voice_type = voice_type;
    }

    /** Voice prompts "outdoor_treadmill": both on until the user turns one off. */
    public String getVoice_range() {
        // The default is returned but not stored in the field. The field stays null until a setter
        // or setVoiceSwitch assigns it.
        return voice_range == null ? "1_1" : voice_range;
    }

    public void setVoice_range(String voice_range) {
        this.voice_range = voice_range;
    }

    /** Prompt items "time_lastkm_avgpace_hr", all on by default. */
    public String getVoice_content() {
        return voice_content == null ? "1_1_1_1" : voice_content;
    }

    public void setVoice_content(String voice_content) {
        this.voice_content = voice_content;
    }

    public String getRecord_score() {
        return record_score;
    }

    public void setRecord_score(String record_score) {
        this.record_score = record_score;
    }

    /** Treadmill scene season; SceneAnimator shows summer when none is chosen. */
    public String getAnim_season() {
        return anim_season == null ? "Summer" : anim_season;
    }

    public void setAnim_season(String anim_season) {
        this.anim_season = anim_season;
    }

    /** Push switches are on ("1") until the server or user says "0". */
    public String getPush_fans() {
        return push_fans == null ? "1" : push_fans;
    }

    public void setPush_fans(String push_fans) {
        this.push_fans = push_fans;
    }

    public String getPush_group() {
        return push_group == null ? "1" : push_group;
    }

    public void setPush_group(String push_group) {
        this.push_group = push_group;
    }

    public String getPush_activity() {
        return push_activity == null ? "1" : push_activity;
    }

    public void setPush_activity(String push_activity) {
        this.push_activity = push_activity;
    }

    public String getPush_plan() {
        return push_plan == null ? "1" : push_plan;
    }

    public void setPush_plan(String push_plan) {
        this.push_plan = push_plan;
    }

    /** Speed presets in 0.1 km/h: 6, 8 and 10 km/h. */
    public Integer getSpeed0() {
        // The defaults 60, 80 and 100 apply only while the field is null. An explicit 0 is kept as
        // 0.
        return speed0 == null ? 60 : speed0;
    }

    public void setSpeed0(Integer speed0) {
        this.speed0 = speed0;
    }

    public Integer getSpeed1() {
        return speed1 == null ? 80 : speed1;
    }

    public void setSpeed1(Integer speed1) {
        this.speed1 = speed1;
    }

    public Integer getSpeed2() {
        return speed2 == null ? 100 : speed2;
    }

    public void setSpeed2(Integer speed2) {
        this.speed2 = speed2;
    }

    /** Incline presets in percent. */
    public Integer getIncline0() {
        return incline0 == null ? 2 : incline0;
    }

    public void setIncline0(Integer incline0) {
        this.incline0 = incline0;
    }

    public Integer getIncline1() {
        return incline1 == null ? 4 : incline1;
    }

    public void setIncline1(Integer incline1) {
        this.incline1 = incline1;
    }

    public Integer getIncline2() {
        return incline2 == null ? 6 : incline2;
    }

    public void setIncline2(Integer incline2) {
        this.incline2 = incline2;
    }

    /** Stores speed preset index (0..2) in 0.1 km/h. */
    public void setSpeed(int index, int speed) {
        // An index outside 0..2 matches no case, so the call changes nothing and raises no error.
        // For example, setSpeed(3, 90) leaves all three presets as they were.
        switch (index) {
            case 0: speed0 = speed; break;
            case 1: speed1 = speed; break;
            case 2: speed2 = speed; break;
        }
    }

    /** Stores incline preset index (0..2) in percent. */
    public void setIncline(int index, int incline) {
        // Same indexing as setSpeed, and an out-of-range index is likewise ignored.
        switch (index) {
            case 0: incline0 = incline; break;
            case 1: incline1 = incline; break;
            case 2: incline2 = incline; break;
        }
    }

    /**
     * The voice_range digit the engines read for a running type: the treadmill run ("2",
     * BleSenderEngine) reads the second, outdoor ("1") and sensor ("6") runs read the first.
     */
    private static int voiceIndex(String runningType) {
        // Any running type other than "2", including null, maps to index 0, since "2".equals(null)
        // is false.
        return "2".equals(runningType) ? 1 : 0;
    }

    public boolean getVoiceSwitch(String runningType) {
        // Trace with voice_range "1_0": type "2" reads part 1, "0", and gives false, while type
        // "1" reads part 0, "1", and gives true. The stored value must hold at least two
        // "_"-separated parts for index 1 to exist.
        return getVoice_range().split("_")[voiceIndex(runningType)].equals("1");
    }

    public void setVoiceSwitch(String runningType, boolean on) {
        // Starts from the getter, so a null field is treated as "1_1" before one digit is changed.
        String[] range = getVoice_range().split("_");
        range[voiceIndex(runningType)] = on ? "1" : "0";
        // Only the first two parts are written back, so any later parts are dropped. For example,
        // setVoiceSwitch("2", false) on the default turns "1_1" into "1_0".
        voice_range = range[0] + "_" + range[1];
    }
}
