/*
 * Plain data of one shipment: company and waybill number as strings, and a list of Trace steps.
 * OrderLogisticsViewActivity shows the first two with labels and binds each Trace's context and
 * time to a list row.
 */
package com.norberex.hd.bean;

import java.util.List;

/**
 * The logistics of an order: the company, the waybill number and the traces, newest first.
 */
public class Logistics {
    private String logisticsCompany;
    private String logisticsNumber;
    private List<Trace> traces;

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public void setLogisticsNumber(String logisticsNumber) {
        this.logisticsNumber = logisticsNumber;
    }

    /**
     * Returns the stored list itself, so changes made to it change this object.
     */
    public List<Trace> getTraces() {
        return traces;
    }

    public void setTraces(List<Trace> traces) {
        this.traces = traces;
    }

    /**
     * One step of the shipment: when and what happened.
     */
    public static class Trace {
        private String time;
        /**
         * Holds the step's text. Like time, it is a plain string and is shown as it stands.
         */
        private String context;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }
    }
}
