package com.telmerio.cyclocity.vls.core.domain.model.subscriptions;

import java.io.Serializable;
import java.util.Date;

/**
 * A subscription of the account.
 */
public class Subscription implements Serializable {
    private String number;
    private Date startDate;
    private Date endDate;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
