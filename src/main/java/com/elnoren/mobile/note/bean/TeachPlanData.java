package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.OperationAuth;

/**
 * A teaching plan with the reader's rights on it.
 */
public class TeachPlanData {
    private TeachPlan plan;
    private OperationAuth operation;

    public TeachPlan getPlan() {
        return plan;
    }

    public OperationAuth getOperation() {
        return operation;
    }
}
