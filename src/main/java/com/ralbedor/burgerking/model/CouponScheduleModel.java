package com.ralbedor.burgerking.model;

/**
 * One weekday (day index) on which a coupon, or a promotion, is shown; couponId holds the
 * coupon or promotion id.
 */
public class CouponScheduleModel {

    private String id;
    private String day;
    /**
     * Coupons and promotions share this field, so the id alone does not say which of the two a row
     * belongs to.
     */
    private String couponId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
