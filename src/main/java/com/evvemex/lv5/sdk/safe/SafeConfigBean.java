/*
 * Two lists of name-and-detail entries, both created empty, so an instance built with new never
 * returns null from its getters. The getters hand out the live lists, so callers can change them
 * in place. appendProperty adds to the end of the property list and keeps duplicates. PropertyBean
 * has only getters, so nothing in this file sets its fields.
 */
package com.evvemex.lv5.sdk.safe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The safety policy decoded by NativeSafeDataUtil: checks to run (exec) and properties to collect.
 */
public class SafeConfigBean implements Serializable {
    private List<ExecBean> exec = new ArrayList<>();
    private List<PropertyBean> property = new ArrayList<>();

    public List<ExecBean> getExec() {
        return exec;
    }

    public List<PropertyBean> getProperty() {
        return property;
    }

    /**
     * ArrayList.addAll throws NullPointerException for a null argument; entries already present
     * are added again.
     */
    public void appendProperty(List<PropertyBean> properties) {
        property.addAll(properties);
    }

    public static class ExecBean implements Serializable {
        private String name;
        private List<String> detail;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getDetail() {
            return detail;
        }

        public void setDetail(List<String> detail) {
            this.detail = detail;
        }
    }

    public static class PropertyBean implements Serializable {
        private String name;
        private List<String> detail;

        public String getName() {
            return name;
        }

        public List<String> getDetail() {
            return detail;
        }
    }
}
