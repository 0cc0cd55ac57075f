package com.lorlerel.manager.models;

import java.util.ArrayList;

/**
 * A billing subscription of an account, as returned by GET accounts/{id}/subscriptions. The plan's
 * features arrive as key/value parameters, values always as text.
 */
public class Subscription {

    private String status;
    private String plan_invoice_name;
    private String next_billing_at;
    private ArrayList<Parameter> parameters;

    public String getStatus() {
        return status;
    }

    public String getPlan_invoice_name() {
        return plan_invoice_name;
    }

    public String getNext_billing_at() {
        return next_billing_at;
    }

    public ArrayList<Parameter> getParameters() {
        return parameters;
    }

    /**
     * One plan feature, e.g. key "max_venues" with value "3", or "has_campaigns" with "true".
     */
    public static class Parameter {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
