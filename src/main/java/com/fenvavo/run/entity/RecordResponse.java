/*
 * Plain holder for a record response. Its field names plan_info, detailid and timestamp match the
 * keys of the sample in the comment below, so a mapper that matches by name can fill it.
 */
package com.fenvavo.run.entity;

public class RecordResponse {

    /**
     * plan_info : {"finish":"0"}
     * detailid : 1491460930626
     * timestamp : 1491460932
     */

    private PlanInfo plan_info;
    private String detailid;
    private String timestamp;

    public String getDetailid() {
        return detailid;
    }

    public PlanInfo getPlan_info() {
        return plan_info;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setDetailid(String detailid) {
        this.detailid = detailid;
    }

    public void setPlan_info(PlanInfo plan_info) {
        this.plan_info = plan_info;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Nested so the plan_info object maps onto its own type. finish stays a String and is null
     * until it is set.
     */
    public static class PlanInfo {
        /**
         * finish : 0
         */

        private String finish;

        public String getFinish() {
            return finish;
        }

        public void setFinish(String finish) {
            this.finish = finish;
        }
    }
}
