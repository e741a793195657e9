package com.elnoren.study.screencast.websocket.message;

/**
 * A teaching-plan message to the cast screen: what happened and on which plan.
 */
public class TeachPlanBody {
    private TeachPlanType type;
    private TeachPlanData data;

    public TeachPlanBody(TeachPlanType type, TeachPlanData data) {
        this.type = type;
        this.data = data;
    }

    public TeachPlanType getType() {
        return type;
    }

    public TeachPlanData getData() {
        return data;
    }

    public enum TeachPlanType {
        CHANGE_TAB
    }

    /** The tab shown, the plan's id and the message type's name. */
    public static class TeachPlanData {
        private int tab;
        private String id;
        private String type;

        public TeachPlanData(int tab, String id, String type) {
            this.tab = tab;
            this.id = id;
            this.type = type;
        }

        public int getTab() {
            return tab;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
