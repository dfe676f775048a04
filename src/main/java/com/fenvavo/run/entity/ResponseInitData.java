/*
 * Holds the plan_info object of an initial-data response. The nested PlanInfo maps report as an
 * int and title as a String, matching the sample key layout below.
 */
package com.fenvavo.run.entity;

public class ResponseInitData {


    //{"plan_info":{"report":1,"title":"longTrailRunning"}}
    private PlanInfo plan_info;

    public PlanInfo getPlan_info() {
        return plan_info;
    }

    public void setPlan_info(PlanInfo plan_info) {
        this.plan_info = plan_info;
    }

    public static class PlanInfo {
        /**
         * As a primitive, report reads 0 when it was never set.
         */
        private int report;
        private String title;

        public int getReport() {
            return report;
        }

        public String getTitle() {
            return title;
        }

        public void setReport(int report) {
            this.report = report;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
